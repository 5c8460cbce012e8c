/*
 * Holds a headline's main and sub text; onlyYear means an empty sub label.
 */
package ixmetec.chronicbrowser.gallery

class SummaryLabel(var mainLabel: String, var subLabel: String, var firstBig : Boolean) {


    fun onlyYear(): Boolean {
        return subLabel.length == 0

    }
}
