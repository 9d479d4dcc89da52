/* Stand-in for the printer vendor's Android SDK, which no registry serves (see README): the error of a command that can't be made. */
package com.rt.printerlibrary.exception;

public class SdkException extends Exception {
}
