/*
 * Suspending extension that loads the fragment's notifications and swaps the loading view for
 * either the list or the empty-state view on the main thread. Database work from list actions runs
 * on IO in the fragment's scope. After the UI is set, it marks everything seen and asks the
 * hosting activity to refresh its badge.
 */
package fragments

import adapters.NotificationsAdapter
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.bazuwee.vpnsecurepro.activities.MainActivity
import extensions.hide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun NotificationsFragment.updateNotifications() {
    // Fetched on the caller's dispatcher before switching to Main, which only touches views.
    val notifications = notificationsState.value.getNotifications()
    withContext(Dispatchers.Main) {
        binding.loading.hide()
        if (notifications.isEmpty()) {
            binding.notifications.hide()
            binding.noNotifications.visibility = View.VISIBLE
        } else {
            // Delete and mark-read callbacks launch on IO in the fragment's lifecycleScope, so
            // they are cancelled if the fragment's lifecycle ends.
            binding.notifications.adapter = NotificationsAdapter(
                notifications,
                { id: Long ->
                    lifecycleScope.launch(Dispatchers.IO) {
                        deleteNotificationById(id)
                    }
                },
                {
                    lifecycleScope.launch(Dispatchers.IO) {
                        notificationsState.value.markAsRead(it)
                    }
                }
            )
            binding.notifications.visibility = View.VISIBLE
            binding.noNotifications.hide()
        }
    }
    // Runs back on the caller's context after the list is shown; the badge refresh below is
    // launched only after this returns.
    notificationsState.value.markAllAsSeen()
    (activity as MainActivity?)?.let {
        it.lifecycleScope.launch(Dispatchers.Main) {
            it.refreshNotificationBadge()
        }
    }
}
