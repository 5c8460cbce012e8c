/*
 * Compound view that inflates view_button_with_icon into itself and fills its image and its text
 * from the ButtonWithIcon styleable attributes given in XML. Clicks are routed to the inflated
 * root child rather than to this layout, and setTitle replaces the text later.
 */
package ixmetec.chronicbrowser.mainmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixmetec.chronicbrowser.R;

public class ButtonWithIcon extends LinearLayout  {
    TextView title;
    public ButtonWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_button_with_icon,this,true);

        ImageView img =findViewById(R.id.img);
        title = findViewById(R.id.textView);

        TypedArray a=context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ButtonWithIcon,
                0, 0);

        try {
            // Indexes 0 and 1 follow the declared order of the ButtonWithIcon styleable; the
            // finally block recycles the TypedArray even if a lookup throws.
            img.setImageDrawable(a.getDrawable(0));
            title.setText(a.getString(1));
        } finally {
            a.recycle();
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        findViewById(R.id.root).setOnClickListener(l);
    }

    public void setTitle(String s){
        title.setText(s);
    }


}
