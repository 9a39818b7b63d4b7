package net.dalberen.note_01.note_01;

/**
 * Help on the home-screen widget: how to place it and open a note from it. Shown from the settings
 * menu, in the form of the start help.
 */
public class DialogFragment_widget_help extends DialogFragment_st {

    public DialogFragment_widget_help() {
        layout_id = R.layout.dialogfragment_widget_help;
    }
}
