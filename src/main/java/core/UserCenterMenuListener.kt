/*
 * Hears a tapped menu row: its view and its id, 1 to 4.
 */
package core

import android.view.View

interface UserCenterMenuListener {
    fun onItemClick(item: View, id: Short)
}
