/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.mivitec.appupdate.activityUpdate;

public class CLHttpConnect {
}
