package com.velnevik.icolleague2.utils.log;

/**
 * Level of a LogUtil line.
 */
public enum LogLevel {
    DEBUG, INFO, ERROR
}
