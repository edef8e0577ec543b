/*
 * Collects device and app identifiers in init and keeps them in static fields for the rest of the
 * process. init must run before any getter, because each getter throws while its field is still
 * null. The values come from Build.MODEL, the package's version name, the Secure android_id
 * setting with a random UUID fallback, and a string resource.
 */
package cz.o2.o2tv.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import cz.o2.o2tv.R;

import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

public final class DeviceInfo {

    public static final DeviceInfo INSTANCE = new DeviceInfo();
    private static String model;
    private static String appVersionName;
    private static String deviceId;
    private static String deviceType;

	private DeviceInfo() {
	}

	/**
	 * Like the other three getters, this fails with Kotlin's uninitialized-property exception
	 * rather than returning null when init has not run.
	 */
	public final String getAppVersionName() {
		String value = appVersionName;
		if (value == null) {
			Intrinsics.throwUninitializedPropertyAccessException("appVersionName");
        }

		return value;
	}

	public final String getDeviceId() {
		String value = deviceId;
		if (value == null) {
			Intrinsics.throwUninitializedPropertyAccessException("deviceId");
        }

		return value;
	}

	public final String getDeviceType() {
		String value = deviceType;
		if (value == null) {
			Intrinsics.throwUninitializedPropertyAccessException("deviceType");
        }

		return value;
	}


	public final String getModel() {
		String value = model;
		if (value == null) {
			Intrinsics.throwUninitializedPropertyAccessException("model");
		}

		return value;
	}

	public final void init(Context context) {
        // Keeps its initial value if the package lookup throws NameNotFoundException, so
        // appVersionName is still assigned in that case.
        String version = "";
        Intrinsics.checkParameterIsNotNull(context, "context");
		String buildModel = Build.MODEL;
        Intrinsics.checkExpressionValueIsNotNull(buildModel, "Build.MODEL");
        model = buildModel;
        String androidId;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            Intrinsics.checkExpressionValueIsNotNull(pInfo, "context.packageManager.g\u2026o(context.packageName, 0)");

            // drops everything from the first space on
            String normalChars = " .*";
            String versionName = pInfo.versionName;
            Intrinsics.checkExpressionValueIsNotNull(versionName, "pInfo.versionName");
            Regex regex = new Regex(normalChars);
            // For example, a version name of 2.4.1 beta becomes 2.4.1.
            version = regex.replace(versionName, "");
        } catch (PackageManager.NameNotFoundException e) {
        }

        appVersionName = version;

        androidId = null;
        try {
            // Any exception from the settings lookup is swallowed and handled like a missing id.
            androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
        }

        if (androidId == null) {
            // A new random UUID is generated each time init reaches this branch.
            androidId = UUID.randomUUID().toString();
        }

        deviceId = androidId;

        // The androidId variable is reused to hold the device type string read from resources.
        androidId = context.getString(R.string.device_type);
        Intrinsics.checkExpressionValueIsNotNull(androidId, "context.getString(R.string.device_type)");
        deviceType = androidId;
    }
}
