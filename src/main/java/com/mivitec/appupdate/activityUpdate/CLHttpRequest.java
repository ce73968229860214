/*
 * Declares another empty public class that holds no state and defines no methods.
 */
package com.mivitec.appupdate.activityUpdate;

public class CLHttpRequest {
}
