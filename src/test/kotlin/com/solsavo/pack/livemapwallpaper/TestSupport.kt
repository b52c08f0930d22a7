package com.solsavo.pack.livemapwallpaper

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.view.Surface
import android.view.SurfaceHolder
import com.appizona.yehiahd.fastsave.FastSave
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The phone's side of the tests: the host's state and its clock, nothing of the app's. */
val app: Application get() = RuntimeEnvironment.getApplication()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

/** Runs the main looper until [done] holds, for work that a background thread posts to it. */
fun idleUntil(done: () -> Boolean) {
    repeat(500) {
        idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("condition not reached")
}

fun goOffline() {
    val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    shadowOf(cm).setActiveNetworkInfo(null)
}

/** The app started again after the Play Store installed it. */
fun installFromPlayStore() {
    app.packageManager.setInstallerPackageName(app.packageName, "com.android.vending")
    app.onCreate()
}

/** The phone's locale in the EEA; such a phone also has its ANDROID_ID. */
fun moveToEea() {
    RuntimeEnvironment.setQualifiers("de-rDE")
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
}

fun saved(key: String) = FastSave.getInstance().getBoolean(key, false)

/** A wallpaper surface that draws into a bitmap and counts its frames. */
class BitmapSurfaceHolder(width: Int, height: Int) : SurfaceHolder {
    val bitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    var frames = 0
    override fun lockCanvas(): Canvas = Canvas(bitmap).also { frames++ }
    override fun lockCanvas(dirty: Rect?): Canvas = lockCanvas()
    override fun unlockCanvasAndPost(canvas: Canvas) {}
    override fun getSurfaceFrame() = Rect(0, 0, bitmap.width, bitmap.height)
    override fun getSurface(): Surface? = null
    override fun addCallback(callback: SurfaceHolder.Callback) {}
    override fun removeCallback(callback: SurfaceHolder.Callback) {}
    override fun isCreating() = false
    @Deprecated("") override fun setType(type: Int) {}
    override fun setFixedSize(width: Int, height: Int) {}
    override fun setSizeFromLayout() {}
    override fun setFormat(format: Int) {}
    override fun setKeepScreenOn(screenOn: Boolean) {}
}
