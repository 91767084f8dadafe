/*
 * Renders one row per option group of a menu item and writes each pick straight back into the
 * MenuOptionGroup and MenuItemOptions objects it was given. A group's multiply value picks the
 * mode: with 0 only one option in the group is chosen, tracked by the group's selected option id
 * (-1 for the optional 'do not add' row), and with 1 each option is checked on its own. An
 * option's amount is its choice, an index into the size names loaded from resources, and its
 * plus/minus buttons step through the option's own choices list from buildChoices. Every click
 * handler ends in notifyDataSetChanged, which redraws the rows from the model and then calls the
 * registered OnCheckedItemsChangedListener.
 */
package com.pelvafen.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.app.model.menu.MenuItemOptions;
import com.pelvafen.app.model.menu.MenuOptionGroup;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuOptionAdapter extends BaseAdapter {
	
	private Activity activity;

	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	
	// List of menu option groups
	private List<MenuOptionGroup> optionGroups;
	
	// List of sizes
	private List<String> sizeNames;
		
	private Map<Integer, List> optionsCache;

	private double basePrice = 0.0;
	
	/**
	 * Optional; while null, data changes only refresh the list.
	 */
	private OnCheckedItemsChangedListener checkedItemsListener = null;
	
	public MenuOptionAdapter(Activity a, List<MenuOptionGroup> itemOptions) {
		activity = a;
		this.optionGroups = itemOptions;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(activity);
        
        // Size names come from the menu_option_size array; an option's choice is a position in
        // this list, and getSizeName and findSizeIndex convert between position and name.
        sizeNames = Arrays.asList(activity.getResources().getStringArray(R.array.menu_option_size));
        
		optionsCache = new HashMap<Integer, List>();
	}
	
	
	@Override
	public int getCount() {
		return optionGroups==null ? 0 : optionGroups.size();
	}

	@Override
	public Object getItem(int pos) {
		return optionGroups.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view==null) {
			view = inflater.inflate(R.layout.menu_sub_item_options, null);
		}
		
		MenuOptionGroup group = (MenuOptionGroup) getItem(position);
		
		List<MenuItemOptions> options = group.getOptions();
		
		TextView optionName = (TextView) AppUtils.findView(view, R.id.option_name);
		optionName.setText(group.getName());
		
		ViewGroup valuesView = (ViewGroup) AppUtils.findView(view, R.id.option_values);

		// Show option items
		if(options!=null && options.size()>0) {
			// A recycled row still holds the option views built for its previous group, so they
			// are dropped before new ones are added.
			valuesView.removeAllViews();
			
			// check multiply value
			switch(group.getMultiply()) {
			
			// Single choice: the group's selectedOption holds the id, cast to int, of the one
			// chosen option, or -1 when 'do not add' is chosen.
			case 0:
				for(int i=0; i<options.size(); i++) {
					
					final int index = i;
					
					final MenuItemOptions option = options.get(i);
					
					// Choices are built once per option and kept on it, so later redraws and
					// button clicks reuse the same list.
					if(option.getChoicesList()==null) {
						option.setChoicesList(buildChoices(option));
					}
					
					final View item = inflater.inflate(R.layout.menu_value_item_select, null);
					
					final View touchView = AppUtils.findView(item, R.id.touch_area);
					
					final TextView nameView = AppUtils.findView(item, R.id.name);
					final TextView priceView = AppUtils.findView(item, R.id.price);
					
					// counter panel
					final LinearLayout counterPanel = AppUtils.findView(item, R.id.counter_panel);
					
					final TextView countView = AppUtils.findView(item, R.id.item_count);
					
					countView.setText(getSizeName(option.getChoice()));
					
					final ImageButton minusBtn = AppUtils.findView(item, R.id.minus_btn);
					final ImageButton plusBtn = AppUtils.findView(item, R.id.plus_btn);
					
					plusBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							
							// The group and option are looked up again by position and index at
							// click time instead of using the objects captured when the row was
							// built.
							MenuOptionGroup group = (MenuOptionGroup) getItem(position);					
							MenuItemOptions o = group.getOptions().get(index);

							List<String> choices = o.getChoicesList();
							
							int val = o.getChoice();

							// The stored choice is a size index, so it is mapped to its position
							// in this option's choices; a size name absent from them maps to
							// position 0.
							val = findChoiceIndexByValue(val, choices);
							
							// Steps up one position but stops at the last entry; e.g. choices
							// [None, Normal, Extra] at position 1 move to 2, and at 2 stay at 2.
							// The new position's name is then mapped back to a size index, which
							// becomes 0 if sizeNames lacks that name.
							if(val < choices.size()-1) {
								++val;
							}
							
							o.setChoice(findSizeIndex(choices.get(val)));
							
							String countText = getSizeName(o.getChoice());
							
							countView.setText(countText);
							
							notifyDataSetChanged();
						}
						
					});
					
					minusBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							
							MenuOptionGroup group = (MenuOptionGroup) getItem(position);					
							MenuItemOptions o = group.getOptions().get(index);
							
							List<String> choices = o.getChoicesList();
							
							int val = o.getChoice();
							
							val = findChoiceIndexByValue(val, choices);
							
							// never step down to the first choice ("None")
							if(val > 1) {
								--val;
							}
							
							o.setChoice(findSizeIndex(choices.get(val)));
							
							String countText = getSizeName(o.getChoice());
							
							countView.setText(countText);
							
							notifyDataSetChanged();
						}
						
					});
					
					// Enables each button only where a step is possible, matching the limits the
					// click handlers enforce.
					bindCounterButtons(option, minusBtn, plusBtn);
					
					final CheckBox checkbox = AppUtils.findView(item, R.id.checked_view);
					
					// The selected option's row gets the gray background; selection is matched by
					// option id, not by its index in the list.
					if(group.getSelectedOption() == (int) option.id) {
						item.setBackgroundResource(R.drawable.gray);
					} else {
						item.setBackgroundResource(R.drawable.transparent);
					}
					
					// The checked state is set before the listener is attached, so filling in the
					// row does not run the change handler and rewrite the model.
					checkbox.setChecked(group.getSelectedOption() == (int) option.id);
					
					checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							
							final MenuOptionGroup og = (MenuOptionGroup) getItem(position);
							List<MenuItemOptions> items = og.getOptions();
							MenuItemOptions opt = items.get(index);
							
							// Checking an option clears every option's choice in the group,
							// records this option's id and gives it size index 2.
							if(isChecked) {
								clearChoices(items);
								og.setSelectedOption((int) opt.id);
								opt.setChoice(2);
							} else {
								// Unchecking only takes effect in non-SIZE groups that offer 'do
								// not add', where the group falls back to that row; otherwise the
								// model keeps the option selected and the redraw rebuilds its box
								// as checked.
								if(!og.getOptionType().equals(MenuItemOptions.OptionType.SIZE)) {
									if(og.getDoNotAdd() == 1) {
										opt.setChoice(0);
										og.setSelectedOption(-1);
									}
								}
							}
							
							notifyDataSetChanged();
						}
					});
					
					// The whole touch area toggles the checkbox, so a tap goes through the change
					// listener above.
					touchView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							checkbox.toggle();
						}
					});
					
					nameView.setText(option.getName());
					priceView.setText(AppUtils.formatCurrency(option.getPrice()));
					
					// The counter shows only for a chosen option with Light or Extra allowed;
					// otherwise its choices are just None and Normal and there is nothing to step
					// between.
					if(option.getChoice() > 0) {
						if(option.getLightAllowed()==1 || option.getExtraAllowed()==1) { 
							counterPanel.setVisibility(View.VISIBLE);
						} else {
							counterPanel.setVisibility(View.GONE);
						}
					} else {
						counterPanel.setVisibility(View.GONE);
					}
					
					valuesView.addView(item);
				}
				
				// Add the 'do not add' option
				if(group.getDoNotAdd() == 1) {
					final View item = inflater.inflate(R.layout.menu_value_item_select, null);
					
					final View touchView = AppUtils.findView(item, R.id.touch_area);
					
					final LinearLayout counterPanel = AppUtils.findView(item, R.id.counter_panel);	
					counterPanel.setVisibility(View.GONE);
										
					final CheckBox checkbox = AppUtils.findView(item, R.id.checked_view);
					checkbox.setChecked(group.getSelectedOption() == -1);
					checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							
							final MenuOptionGroup og = (MenuOptionGroup) getItem(position);
							List<MenuItemOptions> items = og.getOptions();
							
							// Only checking acts: it clears all choices and sets the group to -1.
							// Unchecking changes nothing, so the redraw restores the check.
							if(isChecked) {
								clearChoices(items);
								og.setSelectedOption(-1);
							}
							
							notifyDataSetChanged();
						}
					});
					
					final TextView nameView = AppUtils.findView(item, R.id.name);
					final TextView priceView = AppUtils.findView(item, R.id.price);
					
					nameView.setText(activity.getString(R.string.do_not_add));
					priceView.setVisibility(View.GONE);
					
					touchView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							checkbox.toggle();
						}
					});
					
					if(group.getSelectedOption() == -1) {
						item.setBackgroundResource(R.drawable.gray);
					} else {
						item.setBackgroundResource(R.drawable.transparent);
					}
					
					valuesView.addView(item);
				}
				
				break;
				
				
			// Here each option stands alone: checked means its choice is above 0, and no
			// group-level selection is kept.
			case 1:	// multiple selection
				
				// build up the options
				for(int i=0; i<options.size(); i++) {
					
					final int index = i;
					
					final MenuItemOptions option = options.get(i);
					
					if(option.getChoicesList()==null) {
						option.setChoicesList(buildChoices(option));
					}
					
					
					final View item = inflater.inflate(R.layout.menu_value_item_select, null);
					
					final View touchView = AppUtils.findView(item, R.id.touch_area);
					
					final TextView nameView = AppUtils.findView(item, R.id.name);
					final TextView priceView = AppUtils.findView(item, R.id.price);
					
					// counter panel
					final LinearLayout counterPanel = AppUtils.findView(item, R.id.counter_panel);
					
					final TextView countView = AppUtils.findView(item, R.id.item_count);
					
					countView.setText(getSizeName(option.getChoice()));
					
					final ImageButton minusBtn = AppUtils.findView(item, R.id.minus_btn);
					final ImageButton plusBtn = AppUtils.findView(item, R.id.plus_btn);
					
					plusBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							
							final MenuOptionGroup group = (MenuOptionGroup) getItem(position);					
							final MenuItemOptions o = group.getOptions().get(index);
							
							List<String> choices = o.getChoicesList();
							
							int val = o.getChoice();
							
							val = findChoiceIndexByValue(val, choices);
							
							if(val < choices.size()-1) {
								++val;
							}
							
							o.setChoice(findSizeIndex(choices.get(val)));
							
							String countText = getSizeName(o.getChoice());
							
							countView.setText(countText);
							
							notifyDataSetChanged();
						}
						
					});
					
					minusBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							
							MenuOptionGroup group = (MenuOptionGroup) getItem(position);					
							MenuItemOptions o = group.getOptions().get(index);
							
							List<String> choices = o.getChoicesList();
							
							int val = o.getChoice();
							
							val = findChoiceIndexByValue(val, choices);
							
							// never step down to the first choice ("None")
							if(val > 1) {
								--val;
							}
							
							o.setChoice(findSizeIndex(choices.get(val)));
							
							String countText = getSizeName(o.getChoice());
							
							countView.setText(countText);
							
							notifyDataSetChanged();
						}
						
					});
					
					final CheckBox checkbox = AppUtils.findView(item, R.id.checked_view);
					checkbox.setChecked(option.getChoice() > 0);
					
					if(option.getChoice() > 0) {
						item.setBackgroundResource(R.drawable.gray);
					} else {
						item.setBackgroundResource(R.drawable.transparent);
					}
					
					touchView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							checkbox.toggle();
						}
					});
					
					bindCounterButtons(option, minusBtn, plusBtn);
					
					checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							
							final MenuOptionGroup og = (MenuOptionGroup) getItem(position);
							List<MenuItemOptions> items = og.getOptions();
							MenuItemOptions opt = items.get(index);
							
							// Checking gives this option size index 2 and unchecking resets it to
							// 0, without touching the other options.
							if(isChecked) {
								opt.setChoice(2);
							} else {
								opt.setChoice(0);
							}
							
							notifyDataSetChanged();
						}
					});
					
					nameView.setText(option.getName());
					priceView.setText(AppUtils.formatCurrency(option.getPrice()));
					
					if(option.getChoice() > 0) {
						if(option.getLightAllowed()==1 || option.getExtraAllowed()==1) { 
							counterPanel.setVisibility(View.VISIBLE);
						} else {
							counterPanel.setVisibility(View.GONE);
						}
					} else {
						counterPanel.setVisibility(View.GONE);
					}
					
					valuesView.addView(item);
				}
				
				break;
			}
			
		}
		
		return view;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
		if(checkedItemsListener != null) {
			checkedItemsListener.onCheckedItemsChanged();
		}
	}
	
	/**
	 * Binds the counter buttons to enabled / disabled state
	 */
	private void bindCounterButtons(MenuItemOptions option, View minusBtn, View plusBtn) {
		// E.g. choices [None, Light, Normal, Extra] at position 3 disable plus, and positions 0
		// and 1 disable minus, matching the stops in the click handlers.
		final List<String> choices = option.getChoicesList();

		int index = findChoiceIndexByValue(option.getChoice(), choices);

		minusBtn.setEnabled(index>1);
		minusBtn.setClickable(index>1);

		plusBtn.setEnabled(index<(choices.size()-1));
		plusBtn.setClickable(index<(choices.size()-1));
	}
	
	
	public List<MenuOptionGroup> getOptionGroups() {
		return optionGroups;
	}

	/**
	 * A null list is ignored. Only the choices are reset; the caller sets the group's
	 * selectedOption.
	 */
	private void clearChoices(List<MenuItemOptions> list) {
		if(list != null) {
			for(MenuItemOptions opt : list) {
				opt.setChoice(0);
			}
		}
	}
	
	/**
	 * Linear search by exact string; a value not in the list returns 0, the None slot at the head
	 * of every list buildChoices makes.
	 */
	private int findChoiceIndex(String value, List<String> choices) {
		for(int i=0; i<choices.size(); i++) {
			if(value.equals(choices.get(i))) {
				return i;
			}
		}
		
		return 0;
	}

	private int findChoiceIndexByValue(int value, List<String> choices) {
		return findChoiceIndex(getSizeName(value), choices);
	}

	// size
	
	private String getSizeName(int index) {
		return sizeNames.get(index);
	}

	/**
	 * Returns 0 when no size name matches, so an unknown name falls back to the first size.
	 */
	private int findSizeIndex(String sizeName) {
		for(int i=0; i<sizeNames.size(); i++) {
			if(sizeName.equals(sizeNames.get(i))) {
				return i;
			}
		}
		
		return 0;
	}
	
	
	
	/**
	 * Build the choices list for the item
	 */
	private ArrayList<String> buildChoices(MenuItemOptions item) {
		// Order is None, then Light if allowed, then Normal, then Extra if allowed, so position 0
		// is always None and a list holds two to four entries.
		ArrayList<String> list = new ArrayList<String>();

		list.add("None");

		if(item.getLightAllowed() == 1) {
			list.add("Light");
		}
		
		list.add("Normal");
		
		if(item.getExtraAllowed() == 1) {
			list.add("Extra");
		}
		
		return list;
	}
	

	/**
	 * Passing null stops the notifications.
	 */
	public void setCheckedItemsListener(OnCheckedItemsChangedListener listener) {
		this.checkedItemsListener = listener;
	}


}
