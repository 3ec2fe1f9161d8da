/*
 * Shows the stored notifications: view lookups are gathered in a binding once the view exists, and
 * loading runs on the IO dispatcher inside lifecycleScope, so it is cancelled with the fragment's
 * lifecycle.
 */
package fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import base.TitledFragment
import com.bazuwee.vpnsecurepro.R
import com.bazuwee.vpnsecurepro.data.models.NotificationStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NotificationsBinding(view: View) {
    val loading: View = view.findViewById(R.id.loading)
    val notifications: RecyclerView = view.findViewById(R.id.notifications)
    val noNotifications: View = view.findViewById(R.id.no_notifications)
}

class NotificationsFragment : Fragment(R.layout.fragment_notifications), TitledFragment {
    override val title = "NotificationsFragment"
    override val titleRes = R.string.notifications
    /**
     * Opened lazily on first use, which needs the fragment attached for requireContext.
     */
    val notificationsState = lazy { NotificationStore(requireContext()) }
    lateinit var binding: NotificationsBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = NotificationsBinding(view)
        lifecycleScope.launch(Dispatchers.IO) { updateNotifications() }
    }

    /**
     * Deletes on the caller's dispatcher, then reloads so the list reflects the removal.
     */
    suspend fun deleteNotificationById(id: Long) {
        notificationsState.value.delete(id)
        updateNotifications()
    }
}
