// Stand-in for the Crashlytics kit; it is not that library. It reports nothing.
package com.crashlytics.android

class Crashlytics
