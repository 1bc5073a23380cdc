package com.velnevik.icolleague2.utils.cmp.appstore;

/**
 * The "my apps" module as ICContext hands it out (getMyAppController); no member is called.
 */
public interface IMyAppController {
}
