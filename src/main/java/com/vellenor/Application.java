/*
 * Application subclass that stores itself in a static instance, holds six lazily built values made
 * from numbered ValueProvider objects, and at startup sets up the Go bridge and Libbox and listens
 * for newly installed packages. attachBaseContext runs before onCreate, so instance is already set
 * when onCreate and anything after it runs.
 */
package com.vellenor;

import android.content.Context;
import android.content.IntentFilter;

import go.Seq;

import io.nekohasekai.libbox.Libbox;

import java.util.Locale;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import providers.ValueProvider;

import service.PackageAddedReceiver;

public final class Application extends android.app.Application {
    /**
     * Each Lazy is built from its ValueProvider on the first getValue call and kept after that;
     * MainActivity casts this one's value to NotificationManager.
     */
    public static final Lazy notificationManagerProvider;
    public static final Lazy connectivityManagerProvider;
    public static final Lazy packageManagerProvider;
    public static final Lazy wifiManagerProvider;
    public static final Lazy lazyServiceI;
    public static final Lazy lazyServiceJ;
    public static Application instance;

    static {
        notificationManagerProvider = LazyKt.lazy(new ValueProvider(2));
        connectivityManagerProvider = LazyKt.lazy(new ValueProvider(3));
        packageManagerProvider = LazyKt.lazy(new ValueProvider(4));
        wifiManagerProvider = LazyKt.lazy(new ValueProvider(5));
        lazyServiceI = LazyKt.lazy(new ValueProvider(6));
        lazyServiceJ = LazyKt.lazy(new ValueProvider(7));
    }

    @Override // android.app.Application
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        instance = this;
    }

    @Override // android.app.Application
    public final void onCreate() {
        super.onCreate();
        Seq.setContext(this);
        String languageTag = Locale.getDefault().toLanguageTag();
        Intrinsics.checkNotNullExpressionValue(languageTag, "toLanguageTag(...)");
        // Only the part before the first dash is passed, so en-US becomes en, and a tag with no
        // dash, such as fr, is passed whole.
        Libbox.setLocale(StringsKt.substringBefore(languageTag, "-", languageTag));
        PackageAddedReceiver packageAddedReceiver = new PackageAddedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        // Package-added broadcasts carry package: data, and a filter with no data scheme would not
        // match them.
        intentFilter.addDataScheme("package");
        registerReceiver(packageAddedReceiver, intentFilter);
    }
}
