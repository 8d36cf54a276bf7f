// Stand-in for com.tbruyelle.rxpermissions2.RxPermissions, which no registry here serves. It asks
// the platform through a headless support fragment that receives the permission result.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxPermissions(private val activity: FragmentActivity) {

    fun isGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Emits true when every permission is granted, false otherwise, then completes. Permissions
     * already granted are not asked for again.
     */
    fun request(vararg permissions: String): Observable<Boolean> {
        return Observable.defer {
            val missing = permissions.filterNot { isGranted(it) }
            if (missing.isEmpty()) {
                Observable.just(true)
            } else {
                permissionsFragment().request(missing.toTypedArray())
            }
        }
    }

    private fun permissionsFragment(): RxPermissionsFragment {
        val fragmentManager = activity.supportFragmentManager
        var fragment = fragmentManager.findFragmentByTag(TAG) as RxPermissionsFragment?
        if (fragment == null) {
            fragment = RxPermissionsFragment()
            fragmentManager.beginTransaction().add(fragment, TAG).commitNow()
        }
        return fragment
    }

    companion object {
        private const val TAG = "RxPermissions"
    }
}

class RxPermissionsFragment : Fragment() {
    private var subject: PublishSubject<Boolean>? = null

    /**
     * Keeps one pending subject, so a second request made before the first result leaves the first
     * Observable unanswered; the library keeps a subject per permission.
     */
    fun request(permissions: Array<String>): Observable<Boolean> {
        val result = PublishSubject.create<Boolean>()
        subject = result
        requestPermissions(permissions, REQUEST_CODE)
        return result
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) {
            return
        }
        val result = subject ?: return
        subject = null
        result.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        result.onComplete()
    }

    companion object {
        private const val REQUEST_CODE = 42
    }
}
