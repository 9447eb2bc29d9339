/*
 * Shows a shop's details as lines of text: its name, then each detail the Business carries with
 * its label. Empty details are left out.
 */
package es.garvodex.lemur.ui.business;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import es.garvodex.lemur.data.model.Business;
import es.garvodex.lemur.informa.R;

public class BusinessView extends AppCompatTextView {

    /**
     * Only the constructor that takes attributes exists, so the view is created from a layout
     * file.
     */
    public BusinessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds one string: the name first, then one "label: value" line per non-empty detail, each
     * preceded by a blank line, in this fixed order. Example: a shop with only a phone shows its
     * name, a blank line, then the phone label, a colon and the number.
     */
    public void show(Business business) {
        StringBuilder text = new StringBuilder(business.getNombre_comercio());
        addLine(text, R.string.scr_descripcion, business.getDescripcion());
        addLine(text, R.string.scr_direccion, business.getDireccion());
        addLine(text, R.string.scr_telefono, business.getTelefono());
        addLine(text, R.string.scr_email, business.getEmail());
        addLine(text, R.string.scr_web, business.getWeb());
        addLine(text, R.string.scr_horario, business.getHorario());
        setText(text);
    }

    private void addLine(StringBuilder text, int label, String value) {
        // TextUtils.isEmpty is true for both null and zero-length values, so a missing detail adds
        // no line.
        if (!TextUtils.isEmpty(value)) {
            text.append("\n\n").append(getContext().getString(label)).append(": ").append(value);
        }
    }
}
