/*
 * Holds app-wide helpers that launch outside activities to share the app, rate it, browse more
 * apps or open a terms link, and that drive an image-sharing menu entry. checkUrl stores each URL
 * passed to it in shared state, then on the UI thread shows menuShare only when the query-stripped
 * URL fully matches one of the configured image patterns. shareImage later reads that same stored
 * URL, downloads it with Glide as a GIF or a bitmap, writes it into the cache directory and offers
 * a FileProvider URI to a share chooser. context and menuShare must be assigned before checkUrl
 * can change the menu.
 */
package com.raltero.perfectskintipsnatural.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.MenuItem
import android.widget.Toast
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.load.resource.gif.GifDrawableResource
import com.bumptech.glide.load.resource.transcode.GifDrawableBytesTranscoder
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.raltero.perfectskintipsnatural.R
import com.raltero.perfectskintipsnatural.WebViewAppConfig
import java.io.File
import java.io.IOException
import java.io.OutputStream
import org.jetbrains.anko.runOnUiThread

object Utils {
    /**
     * Used by checkUrl only to post work to the UI thread; reading it before assignment throws,
     * checkUrl's catch discards that, and the menu is left unchanged.
     */
    lateinit var context: Context
    private var dataLoaded = false
    /**
     * Every access checks isInitialized first, so checkUrl leaves the menu alone until this is
     * set.
     */
    lateinit var menuShare: MenuItem
    private lateinit var splashActivity: Activity
    private var splashLoaded = false
    /**
     * Keeps the full URL, query included, from the latest checkUrl call; shareImage loads this
     * full value but picks the GIF or bitmap path from its query-stripped copy.
     */
    private var lastUrl: String = ""

    fun shareApplication(context: Context) {

        try {
            val intent: Intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
            var shareMessage: String = context.getString(R.string.share_app_description)
            // The store link is joined directly to the description, so any space or line break
            // between them has to come from the string resource.
            shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=com.raltero.perfectskintipsnatural"

            intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_app_choose_title)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun rateApplication(context: Context) {

        val uri: Uri = Uri.parse("https://play.google.com/store/apps/details?id=com.raltero.perfectskintipsnatural")
        val intent: Intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // ActivityNotFoundException means no installed app can view the link, so the user sees
            // a toast instead of a crash.
            Toast.makeText(context, R.string.error_rate_app_title, Toast.LENGTH_LONG).show()
            e.printStackTrace()
        }
    }

    fun moreApplications(context: Context) {
        var uri: Uri = Uri.parse("https://studio.example/apps");
        val intent: Intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, R.string.error_more_apps_title, Toast.LENGTH_LONG).show()
            e.printStackTrace()
        }
    }

    fun tosLink(context: Context) {
        var uri: Uri = Uri.parse(getTosLink());
        val intent: Intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Unlike the rate and more-apps helpers, no toast is shown here; the failure is only
            // logged.
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun checkUrl(url: String) {
        try {
            lastUrl = url
            var cleanUrl = url
            // Everything from the first '?' on is dropped, so "a/pic.jpg?w=200" becomes
            // "a/pic.jpg" and patterns can test the path's ending.
            if (cleanUrl.contains('?')) {
                cleanUrl = cleanUrl.split('?')[0]
            }
            // Menu visibility has to change on the main thread, so the check runs there rather
            // than on the caller's thread.
            context.runOnUiThread {
                var containsType = false
                for (type: String in WebViewAppConfig.IMAGE_TYPES) {
                    // Regex.matches needs the whole cleaned URL to match, not a substring, so each
                    // IMAGE_TYPES entry must describe a complete URL.
                    if (Regex(type).matches(cleanUrl) && ::menuShare.isInitialized) {
                        containsType = true
                        break
                    }
                }
                // containsType can only become true after the isInitialized check passed, so both
                // branches touch menuShare only once it is set.
                if (containsType) {
                    menuShare.setVisible(true)
                } else if (::menuShare.isInitialized) {
                    menuShare.setVisible(false)
                }
            }
        } catch (e: Exception) {
        }
    }

    fun getTosLink(): String = "https://studio.example/apps/politicas"

    @JvmStatic
    fun shareImage(activity: Activity) {
        val intent: Intent = Intent(Intent.ACTION_SEND)
        val resolver: ContentResolver = activity.contentResolver
        var stream: OutputStream? = null
        var uri: Uri? = null

        var cleanUrl = lastUrl
        if (cleanUrl.contains('?')) {
            cleanUrl = cleanUrl.split('?')[0]
        }

        // Only a cleaned URL ending exactly in lowercase ".gif" takes the GIF path; every other
        // URL is decoded as a bitmap and shared as PNG.
        if (cleanUrl.endsWith(".gif")) {
            Glide.with(activity).asGif().load(lastUrl).into(object : CustomTarget<GifDrawable>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(gifDrawable: GifDrawable, transition: Transition<in GifDrawable>?) {
                    try {
                        // The fixed name means each share overwrites the previous cached GIF;
                        // deleteOnExit only schedules removal for when the process exits.
                        val file = File(activity.cacheDir, "image.gif")
                        file.deleteOnExit()
                        stream = resolver.openOutputStream(Uri.fromFile(file))
                        if (stream == null) {
                            Toast.makeText(activity, R.string.error_share_image_title, Toast.LENGTH_LONG).show()
                        }
                        // The transcoder turns the decoded GifDrawable back into raw GIF bytes, so
                        // the shared file keeps its animation.
                        val bytesResource: Resource<ByteArray> = GifDrawableBytesTranscoder().transcode(GifDrawableResource(gifDrawable), Options())!!
                        stream?.write(bytesResource.get())
                        stream?.flush()
                        stream?.close()
                        // The authority is the package name plus ".fileprovider" and must match a
                        // declared FileProvider whose paths cover the cache directory, or
                        // getUriForFile throws IllegalArgumentException.
                        uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file)
                        intent.putExtra(Intent.EXTRA_STREAM, uri)
                        intent.setType("image/gif")
                        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app_choose_title)))
                    } catch (e: IOException) {
                        // On a write error the content URI is deleted if it had already been
                        // created.
                        uri?.let { resolver.delete(it, null, null) }
                    } finally {
                        try {
                            // The stream is closed again here; an exception from that, including a
                            // null stream, is discarded by the empty catch.
                            stream!!.close()
                        } catch (e: Exception) {
                        }
                    }
                }
            })
        } else {
            Glide.with(activity).asBitmap().load(lastUrl).into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {

                }

                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    try {
                        val file = File(activity.cacheDir, "image.png")
                        file.deleteOnExit()
                        stream = resolver.openOutputStream(Uri.fromFile(file))
                        if (stream == null) {
                            Toast.makeText(activity, R.string.error_share_image_title, Toast.LENGTH_LONG).show()
                        }
                        // PNG is lossless, so the quality value of 100 has no effect; a false
                        // result means nothing usable was written, and the user gets a toast
                        // instead of the chooser.
                        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                            Toast.makeText(activity, R.string.error_share_image_title, Toast.LENGTH_LONG).show()
                        } else {
                            intent.setType("image/png")
                            // The URI is built only after compression succeeded, so the chooser
                            // never opens for an unwritten file.
                            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file)
                            intent.putExtra(Intent.EXTRA_STREAM, uri)
                            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app_choose_title)))
                        }
                    } catch (e: IOException) {
                        // As on the GIF path, an I/O error removes any content URI already
                        // created.
                        uri?.let { resolver.delete(it, null, null) }
                    } finally {
                        try {
                            // A repeated close or a null stream raises an exception that the empty
                            // catch discards.
                            stream!!.close()
                        } catch (e: Exception) {
                        }
                    }
                }
            })
        }
    }
}
