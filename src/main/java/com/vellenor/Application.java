package com.vellenor;

import android.content.Context;
import android.content.IntentFilter;

import checks.Checks;

import go.Seq;

import io.nekohasekai.libbox.Libbox;

import java.util.Locale;

import lang.LazyService;

import providers.ValueProvider;

import service.PackageAddedReceiver;

import text.StringUtils;

public final class Application extends android.app.Application {
    public static final LazyService notificationManagerProvider;
    public static final LazyService lazyServiceF;
    public static final LazyService lazyServiceG;
    public static final LazyService lazyServiceH;
    public static final LazyService lazyServiceI;
    public static final LazyService lazyServiceJ;
    public static Application instance;

    static {
        // Built during static initialisation, before any component runs. MainActivity reads
        // notificationManagerProvider.
        ValueProvider notificationManagerFactory = new ValueProvider(2);
        notificationManagerProvider = new LazyService(notificationManagerFactory);
        ValueProvider lazyServiceFFactory = new ValueProvider(3);
        lazyServiceF = new LazyService(lazyServiceFFactory);
        ValueProvider lazyServiceGFactory = new ValueProvider(4);
        lazyServiceG = new LazyService(lazyServiceGFactory);
        ValueProvider lazyServiceHFactory = new ValueProvider(5);
        lazyServiceH = new LazyService(lazyServiceHFactory);
        ValueProvider lazyServiceIFactory = new ValueProvider(6);
        lazyServiceI = new LazyService(lazyServiceIFactory);
        ValueProvider lazyServiceJFactory = new ValueProvider(7);
        lazyServiceJ = new LazyService(lazyServiceJFactory);
    }

    @Override // android.app.Application
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Set here rather than in onCreate so the static instance is usable as early as possible.
        instance = this;
    }

    @Override // android.app.Application
    public final void onCreate() {
        super.onCreate();
        // Gives the Go binding layer the application context before the Libbox call below.
        Seq.setContext(this);
        String languageTag = Locale.getDefault().toLanguageTag();
        Checks.checkNotNullExpressionValue(languageTag, "toLanguageTag(...)");
        // Only the language part of the tag goes to Libbox, for example "en-US" becomes "en".
        Libbox.setLocale(StringUtils.substringBefore(languageTag, "-"));
        PackageAddedReceiver packageAddedReceiver = new PackageAddedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Package-added broadcasts carry a package: data URI, so without this scheme the filter
        // matches nothing.
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addDataScheme("package");
        registerReceiver(packageAddedReceiver, intentFilter);
    }
}
