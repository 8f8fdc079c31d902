// Stand-in for Google Play services' GoogleCloudMessaging (not on Maven Central): its token scope only.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
