/*
 * Builds checkbox spinner adapters for three map filter lists: filters, pin types and tags.
 * Setters are chained and must run before the matching generate call, because each adapter is
 * constructed with the list held at that moment while its rows read the field. Each adapter
 * inflates a check_spinner_item row per call; dropdown rows show a checkbox bound to the item's
 * checked flag, and the closed spinner hides the checkbox and shows how many items are checked.
 * Toggling a box sets the item's flag, runs the optional listener, then refreshes the adapter so
 * the count text changes.
 */
package com.norvario.core.features.map_2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.models.MapFilter;
import com.norvario.core.models.MapTag;
import com.norvario.core.models.PinType;
import com.norvario.core.transactions.Delegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Provides a set of tools for creating and managing a dynamic filter spinner for map.
 */
public class MapFilterSpinnerFactory
{
	private final Context context;
	/**
	 * Passed only to the ArrayAdapter constructors; the rows themselves always come from
	 * check_spinner_item.
	 */
	private int layoutId;
	private List<MapFilter> filters = new ArrayList<>();
	private List<MapTag> tags = new ArrayList<>();
	private List<PinType> types = new ArrayList<>();
	/**
	 * Optional; called after every checkbox change in any of the three adapters.
	 */
	private Delegate listener;

	public MapFilterSpinnerFactory(Context context)
	{
		this.context = context;
	}

	public MapFilterSpinnerFactory setLayoutId(int layoutID)
	{
		this.layoutId = layoutID;
		return this;
	}

	/**
	 * Sorts the given list in place, so the caller's list is reordered too, and keeps that same
	 * list rather than a copy.
	 */
	public MapFilterSpinnerFactory setFilters(List<MapFilter> filters)
	{
		this.filters = filters;
		Collections.sort(filters);
		return this;
	}

	/**
	 * Takes only the map's values into a new list, which is then sorted; the keys are discarded
	 * and the map is left unchanged.
	 */
	public MapFilterSpinnerFactory setTypes(Map<String, PinType> types)
	{
		//Replace existing list
		this.types = new ArrayList<>(types.values());
		//Sort
		Collections.sort(this.types);
		//Return
		return this;
	}

	public MapFilterSpinnerFactory setListener(Delegate listener)
	{
		this.listener = listener;
		return this;
	}

	public MapFilterSpinnerFactory setTags(List<MapTag> tags)
	{
		this.tags = tags;
		Collections.sort(tags);
		return this;
	}

	public ArrayAdapter<MapFilter> generateFilter()
	{

		return new ArrayAdapter<MapFilter>(context, layoutId, filters)
		{

			// Not an ArrayAdapter override; shared by getView and getDropDownView. A new row is
			// inflated on each call, and position indexes the filters field directly.
			public View getCustomView(final int position, ViewGroup parent)
			{

				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.check_spinner_item, parent, false);

				CheckBox checkbox = view.findViewById(R.id.spinner_checkbox);

				if (checkbox != null)
				{
					// The state is set before the listener is attached, so showing a row never
					// fires the change handler.
					checkbox.setChecked(filters.get(position).isChecked());
					checkbox.setOnCheckedChangeListener((buttonView, isChecked) ->
					{

						filters.get(position).setChecked(isChecked);

						if(listener != null)
							listener.execute();

						// Refreshes the spinner so the closed view's count is recomputed after the
						// change.
						notifyDataSetChanged();

					});
				}

				TextView text = view.findViewById(R.id.spinner_text);
				text.setText(filters.get(position).getValue());

				return view;

			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent)
			{
				View view = getCustomView(position, parent);
				view.setBackgroundColor(Color.WHITE);
				return view;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = getCustomView(position, parent);

				//Hide the checkbox
				CheckBox checkbox = view.findViewById(R.id.spinner_checkbox);
				// The item text from getCustomView is replaced below by a count. Example: three
				// filters with two checked show "2 items selected", one checked shows "1 item
				// selected", and none shows "0 items selected".
				checkbox.setVisibility(View.GONE);

				TextView textView = view.findViewById(R.id.spinner_text);

				int selected = 0;

				for (MapFilter filter : filters)
				{
					if (filter.isChecked())
						selected += 1;
				}

				textView.setText((selected + " item" + (selected == 1 ? "" : "s") + " selected"));
				return view;
			}

		};

	}


	/**
	 * Generates a category filter
	 */
	@SuppressWarnings("ConstantConditions")
	public ArrayAdapter<PinType> generateType()
	{
		// Same pattern as generateFilter, but over the sorted copy made by setTypes, labelling
		// each row with the pin type's title and also painting the closed view white.
		return new ArrayAdapter<PinType>(context, layoutId, this.types)
		{

			public View getCustomView(final int position, ViewGroup parent)
			{

				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.check_spinner_item, parent, false);

				CheckBox checkbox = view.findViewById(R.id.spinner_checkbox);

				if (checkbox != null)
				{
					checkbox.setChecked(types.get(position).isChecked());
					checkbox.setOnCheckedChangeListener((buttonView, isChecked) ->
					{

						types.get(position).setChecked(isChecked);

						if(listener != null)
							listener.execute();

						notifyDataSetChanged();

					});
				}


				TextView text = view.findViewById(R.id.spinner_text);
				text.setText(types.get(position).getTitle());

				return view;

			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent)
			{
				View view = getCustomView(position, parent);
				view.setBackgroundColor(Color.WHITE);
				return view;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = getCustomView(position, parent);
				view.setBackgroundColor(Color.WHITE);

				//Hide the checkbox
				CheckBox checkbox = view.findViewById(R.id.spinner_checkbox);
				checkbox.setVisibility(View.GONE);

				TextView textView = view.findViewById(R.id.spinner_text);

				int selected = 0;

				for (PinType type: types)
					selected += type.isChecked() ? 1 : 0;

				textView.setText((selected + " item" + (selected == 1 ? "" : "s") + " selected"));
				return view;
			}

		};

	}

	/**
	 * Generates a tag filter
	 */
	@SuppressWarnings("ConstantConditions")
	public ArrayAdapter<MapTag> generateTag()
	{
		// Same pattern again over the tags list, labelled with each tag's value; call setTags
		// first, since the adapter keeps the list it is given here.
		return new ArrayAdapter<MapTag>(context, layoutId, tags)
		{

			public View getCustomView(final int position, ViewGroup parent)
			{

				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.check_spinner_item, parent, false);

				CheckBox checkbox = view.findViewById(R.id.spinner_checkbox);

				if (checkbox != null)
				{
					checkbox.setChecked(tags.get(position).isChecked());
					checkbox.setOnCheckedChangeListener((buttonView, isChecked) ->
					{
						tags.get(position).setChecked(isChecked);

						if(listener != null)
							listener.execute();

						notifyDataSetChanged();
					});
				}

				TextView text = view.findViewById(R.id.spinner_text);
				text.setText(tags.get(position).getValue());

				return view;

			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent)
			{
				View view = getCustomView(position, parent);
				view.setBackgroundColor(Color.WHITE);
				return view;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = getCustomView(position, parent);
				view.setBackgroundColor(Color.WHITE);

				//Hide the checkbox
				CheckBox checkbox = view.findViewById(R.id.spinner_checkbox);
				checkbox.setVisibility(View.GONE);

				TextView textView = view.findViewById(R.id.spinner_text);

				int selected = 0;

				// Counts checked tags one by one; an empty list yields "0 items selected".
				for (MapTag tag: tags)
					selected += tag.isChecked() ? 1 : 0;

				textView.setText((selected + " item" + (selected == 1 ? "" : "s") + " selected"));
				return view;
			}

		};

	}

}
