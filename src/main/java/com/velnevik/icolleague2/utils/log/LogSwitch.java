package com.velnevik.icolleague2.utils.log;

/**
 * Whether LogUtil writes anything.
 */
public enum LogSwitch {
    OPEN, CLOSE
}
