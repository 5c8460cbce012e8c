/*
 * Supplies list rows for a module list, each row showing a name, a text and an icon taken from
 * three parallel lists at the same position. Layout and view ids are looked up by name at runtime
 * rather than through generated constants, and rows are recycled through a ViewHolder kept in each
 * view's tag.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ModulesAdapter extends ArrayAdapter<String> {
	/**
	 * getIdentifier returns 0 when no resource of that name and type exists.
	 */
	int iR_layout_modulerow = 0;
	int iR_id_modulename = 0;
	int iR_id_moduletext = 0;
	int iR_id_moduleicon = 0;
	private final Activity context;
	/**
	 * Any position valid for modulenames must also be valid for moduletext and icons.
	 */
	private final ArrayList<String> modulenames;
	private final ArrayList<String> moduletext;
	private final ArrayList<Integer> icons;
	static AppProperties appprop;

	public ArrayList<String> getModulenames() {
		return modulenames;
	}

	public ArrayList<String> getModuletext() {
		return moduletext;
	}

	public ArrayList<Integer> getIcons() {
		return icons;
	}

	public ModulesAdapter(Activity context, ArrayList<String> modulenames, ArrayList<String> moduletext, ArrayList<Integer> icons) {

		// The list given to super is modulenames, so the row count follows that list only.
		super(context, context.getResources().getIdentifier("modulerow", "layout", context.getPackageName()),
				modulenames);
	
		iR_layout_modulerow = context.getResources().getIdentifier("modulerow", "layout", context.getPackageName());
		iR_id_modulename = context.getResources().getIdentifier("modulename", "id", context.getPackageName());
		iR_id_moduletext = context.getResources().getIdentifier("moduletext", "id", context.getPackageName());
		iR_id_moduleicon = (context.getResources()).getIdentifier("moduleicon", "id", context.getPackageName());
		
		this.context = context;
		this.modulenames = modulenames;
		this.moduletext = moduletext;
		this.icons = icons;
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	static class ViewHolder {
		public TextView ModulenameView;
		public TextView ModuletextView;
		public ImageView imageView;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		new HBFunctions(); 
		ViewHolder viewHolder;
		if (view == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			// With a null parent, the attach flag is ignored and the row's own layout parameters
			// from the XML root are not applied.
			view = inflater.inflate(iR_layout_modulerow, null, true);

			viewHolder = new ViewHolder();
			viewHolder.ModulenameView = (TextView) view.findViewById(iR_id_modulename);
			viewHolder.ModuletextView = (TextView) view.findViewById(iR_id_moduletext);
			viewHolder.imageView = (ImageView) view.findViewById(iR_id_moduleicon);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.ModulenameView.setText(modulenames.get(position));
		viewHolder.ModuletextView.setText(moduletext.get(position));
		// icons holds drawable resource ids, not bitmaps.
		viewHolder.imageView.setImageResource(icons.get(position));
		return view;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void clear() {
		super.clear();
	}
}
