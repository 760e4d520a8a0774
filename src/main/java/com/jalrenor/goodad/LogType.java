/*
 * Kinds of log line; Util.log maps each to an Android log level, with FRAGMENT going to debug.
 */
package com.jalrenor.goodad;

// ログの種別
enum LogType {
    DEBUG, INFO, WARN, ERROR, FRAGMENT
}
