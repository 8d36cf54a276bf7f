/*
 * Drives BaseActivity's edge swipe on ArticleActivity with synthetic touch events and checks the
 * window positions of the article and of the screen below it. openArticle builds the article on
 * top of MainActivity or with nothing under it. drag sends a down, a move and an optional up at a
 * fixed height, and settle runs a second of looper time so the release animation can end. The
 * cases pin the edge (x below 50), the half-width threshold, the offset of the activity
 * underneath, and that an article alone still finishes.
 */
package com.cyrenex.enjoynews

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.cyrenex.enjoynews.entity.NewsEntity
import com.cyrenex.enjoynews.main.MainActivity
import com.cyrenex.enjoynews.news.ArticleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Swipe back is BaseActivity's; VideoActivity takes the same path as ArticleActivity.
@RunWith(RobolectricTestRunner::class)
class SwipeBackTest {

    @Before
    fun device() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        noPlayServices()
    }

    private fun openArticle(from: Activity?): ArticleActivity {
        // With no activity given, the application context builds the intent; the entity carries
        // its content inline.
        val intent = ArticleActivity.createIntent(from ?: RuntimeEnvironment.getApplication(), NewsEntity(id = 1, title = "t", content = "<p>x</p>"))
        val article = Robolectric.buildActivity(ArticleActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return article
    }

    /**
     * All three events share one downTime and y stays at 300, so only the horizontal distance
     * matters; release = false keeps the finger down so mid-drag positions can be read.
     */
    private fun drag(activity: Activity, fromX: Float, toX: Float, release: Boolean = true) {
        val t = SystemClock.uptimeMillis()
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300f, 0))
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 300f, 0))
        if (release) activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300f, 0))
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun dragPastHalfWidthFinishesArticleAndHalfWidthSlidesBack() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val article = openArticle(main)
        val width = article.window.decorView.width
        assertTrue(width > 0)

        // 49 px is still the edge; a drag of exactly half the width is not enough
        drag(article, 49f, 49f + width / 2, release = false)
        // While held, the article follows the finger: its translationX equals the drag distance.
        assertEquals(width / 2f, article.window.decorView.translationX)
        // The screen below starts one width to the left plus 10 px and moves with the drag: for a
        // width of 480, a 240 px drag puts it at -480 + 240 + 10 = -230.
        assertEquals(-width + width / 2f + 10, main.window.decorView.translationX)
        // The same distance, now released: exactly half does not finish, and the article slides
        // back to 0.
        drag(article, 49f, 49f + width / 2)
        settle()
        assertFalse(article.isFinishing)
        assertEquals(0f, article.window.decorView.x)

        // One pixel past half is enough: the article finishes at x = width and the main screen
        // returns to 0.
        drag(article, 49f, 49f + width / 2 + 1)
        settle()
        assertTrue(article.isFinishing)
        assertEquals(width.toFloat(), article.window.decorView.x)
        assertEquals(0f, main.window.decorView.x)
    }

    @Test
    fun touchFromFiftyPixelsInDoesNotSwipe() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val article = openArticle(null)
        // Starting at x = 50, even a full-width drag leaves the article where it is.
        drag(article, 50f, 50f + article.window.decorView.width)
        settle()
        assertFalse(article.isFinishing)
        assertEquals(0f, article.window.decorView.translationX)
    }

    @Test
    fun articleWithNothingUnderItStillSwipesAway() {
        // No MainActivity exists and none is passed, so there is no window below to move, yet a
        // full drag from x = 10 still finishes the article.
        val article = openArticle(null)
        drag(article, 10f, 10f + article.window.decorView.width)
        settle()
        assertTrue(article.isFinishing)
    }
}
