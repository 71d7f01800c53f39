/*
 * Stand-in for the Facebook SDK's old client class (a sign-in service is not rebuilt here): only
 * its type is used, by a field that nothing assigns.
 */
package com.facebook.android;

public class Facebook {
}
