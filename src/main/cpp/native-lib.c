/*
 * native-lib: the keys that FireBaseInitializeApp reads at start. Every value is a placeholder,
 * not a real key: the services they name are stand-ins or out of reach here.
 */
#include <jni.h>

/* Publisher id, app id, banner, interstitial and native ad ids, merchant id, in-app public key,
 * push server key, joined with "::". */
JNIEXPORT jstring JNICALL
Java_com_solsavo_pack_livemapwallpaper_FireBaseInitializeApp_StringADMobCode(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env,
        "pub-0000000000000000::ca-app-pub-0000000000000000~0000000000::"
        "ca-app-pub-0000000000000000/0000000001::ca-app-pub-0000000000000000/0000000002::"
        "ca-app-pub-0000000000000000/0000000003::placeholder-merchant-id::"
        "placeholder-in-app-public-key::placeholder-push-server-key");
}

/* Native banner and native ad placement ids of the audience network, joined with "::". */
JNIEXPORT jstring JNICALL
Java_com_solsavo_pack_livemapwallpaper_FireBaseInitializeApp_StringFBCode(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "placeholder-native-banner-id::placeholder-native-id");
}
