/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.baidu.netdisk.task.transmit;

class TransmitPlaceholder {}
