// Stand-in for the Facebook SDK 3.x (not served by any registry): the code names this type for a field it never sets.
package com.facebook;

public class UiLifecycleHelper {
}
