package com.velnevik.icolleague2.utils.cmp.email;

/**
 * The ICMail module as ICContext hands it out (getIcMailController); no member is called.
 */
public interface ICMailController {
}
