/*
 * Asks Android for runtime permissions from a FragmentActivity and answers through RxJava:
 * request gives one Boolean (all granted), requestEach one Permission per name. Granted
 * permissions answer at once; the rest are asked through a headless fragment added to the
 * activity, whose result completes the pending subject. With group requests on, a request of
 * several names is asked as one prompt; otherwise each name is asked in turn.
 */
package permissions

import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class PermissionRequester(private val activity: FragmentActivity) {

    /** One permission's answer. */
    data class Permission(val name: String, val granted: Boolean)

    private var logging = false
    private var groupRequest = false

    fun setLogging(logging: Boolean) {
        this.logging = logging
    }

    fun setGroupRequest(groupRequest: Boolean) {
        this.groupRequest = groupRequest
    }

    fun request(vararg permissions: String): Observable<Boolean> {
        val answers = if (groupRequest) ask(arrayOf(*permissions))
        else Observable.fromArray(*permissions).concatMap { ask(arrayOf(it)) }
        return answers.toList().map { list -> list.all { it.granted } }.toObservable()
    }

    fun requestEach(vararg permissions: String): Observable<Permission> =
        Observable.fromArray(*permissions).concatMap { ask(arrayOf(it)) }

    private fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    private fun ask(permissions: Array<String>): Observable<Permission> {
        val missing = permissions.filterNot { isGranted(it) }
        if (missing.isEmpty()) {
            return Observable.fromIterable(permissions.map { Permission(it, true) })
        }
        if (logging) Log.d(TAG, "requesting ${missing.joinToString(",")}")
        val fragment = requestFragment()
        val subject = PublishSubject.create<Permission>()
        fragment.pending[missing] = subject
        fragment.requestPermissions(missing.toTypedArray(), REQUEST_CODE)
        val granted = permissions.filter { it !in missing }.map { Permission(it, true) }
        return Observable.fromIterable(granted).concatWith(subject)
    }

    private fun requestFragment(): RequestFragment {
        val manager = activity.supportFragmentManager
        (manager.findFragmentByTag(TAG) as? RequestFragment)?.let { return it }
        val fragment = RequestFragment()
        manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
        return fragment
    }

    /** Headless fragment that receives the system's answer. */
    class RequestFragment : Fragment() {
        internal val pending = mutableMapOf<List<String>, PublishSubject<Permission>>()

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            if (permissions.isEmpty()) {
                val cancelled = pending.toList()
                pending.clear()
                cancelled.forEach { (names, cancelledSubject) ->
                    names.forEach { cancelledSubject.onNext(Permission(it, false)) }
                    cancelledSubject.onComplete()
                }
                return
            }
            val subject = pending.remove(permissions.toList()) ?: return
            permissions.forEachIndexed { i, name ->
                subject.onNext(Permission(name, grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED))
            }
            subject.onComplete()
        }
    }

    companion object {
        private const val TAG = "PermissionRequester"
        private const val REQUEST_CODE = 42
    }
}
