package com.weldaza.stubs;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Google Play services on the phone, which Robolectric's phone lacks: Play services are there, and
 * Firebase's instance ID is this phone's, with its FCM token (Play services would get one from Google's servers).
 * A test of push messages turns them on with
 * {@code @Config(shadows = {PlayServices.Present.class, PlayServices.InstanceId.class},
 * instrumentedPackages = {"com.google.android.gms.common", "com.google.firebase.iid"})}.
 */
public final class PlayServices {

    /** This phone's FCM token. */
    public static final String TOKEN = "fcm-token-of-this-phone";

    private PlayServices() {
    }

    @Implements(GooglePlayServicesUtilLight.class)
    public static class Present {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(FirebaseInstanceId.class)
    public static class InstanceId {
        @Implementation
        public Task<InstanceIdResult> getInstanceId() {
            return Tasks.forResult(new InstanceIdResult() {
                @Override
                public String getId() {
                    return "this-phone";
                }

                @Override
                public String getToken() {
                    return TOKEN;
                }
            });
        }
    }
}
