/*
 * Single callback through which a dialog hands back its result, of any type or null.
 */
package fragments

    interface IDialog {
        fun onDialogAction(result: Any?)
    }
