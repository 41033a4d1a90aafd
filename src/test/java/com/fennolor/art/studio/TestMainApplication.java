/*
 * Sets up the storage location and the content providers, then hands over to
 * MainApplication.onCreate.
 */
package com.fennolor.art.studio;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import android.os.Environment;

import androidx.core.content.FileProvider;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The Application of every Robolectric test (Robolectric takes Test + the manifest's Application
 * class when there is one). Android creates the manifest's content providers (Picasso's, the
 * FileProvider) before Application.onCreate; Robolectric does not, so this does it first. As on a
 * phone, the public Pictures folder lies in external storage, and each test (a new process on a
 * phone) starts with no FileProvider paths kept from the last one's folders.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        // Points the public-directory lookup at the external storage root, so the Pictures folder
        // that saving writes to resolves inside it.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        try {
            // The private static map is reached by reflection. Because the field is static, it is
            // read with get(null).
            Field pathCache = FileProvider.class.getDeclaredField("sCache");
            pathCache.setAccessible(true);
            ((Map<?, ?>) pathCache.get(null)).clear();
            // Every provider in the manifest is created from its class name, attached, and
            // registered under its authority so that resolver calls reach it. Any lookup or
            // reflection failure stops the application with IllegalStateException.
            for (ProviderInfo info : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ContentProvider provider = (ContentProvider) Class.forName(info.name).newInstance();
                provider.attachInfo(this, info);
                ShadowContentResolver.registerProviderInternal(info.authority, provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Runs last, so MainApplication's own start already finds the providers registered.
        super.onCreate();
    }
}
