/*
 * Fragments implementing this give MainActivity the string resource it shows as the window title.
 */
package base

interface TitledFragment {
    val title: String
    val titleRes: Int
}
