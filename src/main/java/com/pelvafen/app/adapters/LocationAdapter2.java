/*
 * Presents a filtered, sorted list of locations with optional headers, distances, selection
 * checkboxes and a join button, and tracks which location ids the user has selected. Each load
 * path rebuilds the visible list from allLocations through loadLocations and sorts it by distance
 * or by name. moveAvailableFirst then groups menu-available locations ahead of the rest and
 * records their count, which getView uses for headers and row styling. selectedIds survives
 * refiltering, and getSelectedLocations intersects it with the visible list. Joining a club is
 * handed to JoinClubTask, which redraws this adapter when it succeeds.
 */
package com.pelvafen.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvafen.app.model.Location;
import com.pelvafen.app.model.LocationGoogleAPI;
import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.ui.ClubScreen;
import com.pelvafen.app.utils.LocationUtils;
import com.pelvafen.app.wahoos.App;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationAdapter2 extends BaseAdapter
{	
	private LayoutInflater inflater;
	
	/**
	 * Suppresses checkbox listeners while the adapter itself changes a checkbox.
	 */
	boolean ignoreCheckChanges;
    /**
     * Rows shown by the list, rebuilt from allLocations on each filter or load.
     */
    private List<Location> locations;
    private List<Location> allLocations;
    /**
     * State name kept by setFilter and reused by filterLocations; an empty value means no state
     * filter.
     */
    private String stateFilter = "";
    private boolean showHeaders = true;
    private boolean showDistance = true;
    private boolean showCheckboxes = true;    
    private boolean showJoinButton = false;
    private boolean autoSelectFirst = true;
    /**
     * Number of leading entries in locations that have a menu available, as set by
     * moveAvailableFirst; rows at this index and after get the second header and the other
     * styling.
     */
    private int availableCount = 0;
    
    AdapterView.OnItemClickListener itemClickListener = null;
    
    ClubScreen screen;
	/**
	 * Location ids are stored as decimal strings, e.g. id 42 is kept as "42"; every lookup builds
	 * the key the same way.
	 */
	List<String> selectedIds;
	
	public LocationAdapter2( ClubScreen screen, List<Location> allLocations )
	{
		this.screen = screen;
		this.allLocations = allLocations;
		inflater = ( LayoutInflater ) screen.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		selectedIds = new ArrayList<String>();
		// Empty filter text with availableOnly false loads every location under the current state
		// filter, which is still empty here, so all locations are loaded.
		filterLocations( "", false );
		sortLocations();
		// Runs after sorting, so each group keeps the sorted order within it.
		moveAvailableFirst();
		// autoSelectFirst still holds its default of true here, so the first row is selected
		// whenever there is one; setAutoSelectFirst can change that later.
		if( autoSelectFirst ) {
			if( ( locations != null ) && ( locations.size() > 0 ) ) {
				selectedIds.add( "" + locations.get( 0 ).id );				
			}
		} else {
			selectedIds.clear();
		}
	}
	
	@Override
	public int getCount()
	{
		return ( ( locations != null ) ? locations.size() : 0 );
	}

	@Override
	public Object getItem( int position )
	{
		return ( ( locations != null ) ? locations.get( position ) : null );
	}

	@Override
	public long getItemId( int position )
	{
		return ( locations != null ) ? locations.get( position ).id : 0;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent )
	{
		View view;
		
		if( convertView == null ) {
	    	view = inflater.inflate( R.layout.location_item_join, null );
		} else {
			view = ( View ) convertView;
		}
		
		final Location location = locations.get( position );
		
		View topBar = ( View ) view.findViewById( R.id.top_bar );
		View alreadyMember = ( View ) view.findViewById( R.id.already_member );
		
		TextView topBarTitle = ( TextView ) view.findViewById( R.id.top_bar_title );
		// Headers mark the start of each group. With availableCount 3, row 0 gets the available
		// title and row 3 the coming-soon title. With availableCount 0, row 0 gets the coming-soon
		// title, and if every row is available no second header appears.
		if( showHeaders && ( ( position == 0 ) || ( position == availableCount ) ) ) {
		    topBar.setVisibility( View.VISIBLE );
		    if( ( position == 0 ) && ( availableCount > 0 ) ) {
		        topBarTitle.setText( screen.getString( R.string.available_stores ) );
		    } else {
		        topBarTitle.setText( screen.getString( R.string.coming_soon ) );
		    }
		} else {
		    topBar.setVisibility( View.GONE );
		}
		
		final CheckBox checked = ( CheckBox ) view.findViewById( R.id.checked );
        LinearLayout checkPanel = ( LinearLayout ) view.findViewById( R.id.check_panel );        
        View grayArrow = ( View ) view.findViewById( R.id.gray_arrow );

        // -1 marks a location with no club; the join button below and JoinClubTask also require a
        // positive id.
        long clubId = -1;
        if( location.club != null ) {
            clubId = location.club.id;
        }
        
        if( showCheckboxes ) {
            checkPanel.setVisibility( View.VISIBLE );
            if( clubId == -1 ) {
                checked.setVisibility( View.INVISIBLE );
                alreadyMember.setVisibility( View.GONE );
            } else {
                checked.setVisibility( View.VISIBLE );
                checked.setVisibility( View.VISIBLE );                
                // The flag is set before setChecked because a recycled row still carries the
                // listener of the location it showed before; without the flag, that old listener
                // would add or remove that other location's id.
                ignoreCheckChanges = true;
                // Members of a club are shown checked even when their id is not in selectedIds.
                if( selectedIds.contains( "" + location.id ) || isClubMember( ( int ) clubId ) ) {
                    checked.setChecked( true );
                } else {
                    checked.setChecked( false );
                }
                ignoreCheckChanges = false;
                
                // Member rows get the disabled drawable and cannot be toggled by tapping the
                // checkbox.
                if( isClubMember( ( int ) clubId ) ) {
                    alreadyMember.setVisibility( View.VISIBLE );
                    checked.setButtonDrawable( R.drawable.check_box_disabled );
                    checked.setEnabled( false );
                } else {
                    alreadyMember.setVisibility( View.GONE );
                    checked.setButtonDrawable( R.drawable.check_box_bg );
                    checked.setEnabled( true );
                }
                
                checked.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
                {                       
                    @Override
                    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
                    {
                        if( !ignoreCheckChanges ) {
                            if( isChecked ) {                            
                                if( !selectedIds.contains( "" + location.id ) ) {
                                    selectedIds.add( "" + location.id );
                                }
                            } else {
                                selectedIds.remove( "" + location.id );
                            }
                        }
                    }
                });                
            }
            grayArrow.setVisibility( View.GONE );
        } else {
            checkPanel.setVisibility( View.GONE );
            grayArrow.setVisibility( View.VISIBLE );
        }

		TextView barName = ( TextView ) view.findViewById( R.id.bar_name );		
		TextView barStreet = ( TextView ) view.findViewById( R.id.bar_street );
		TextView barCity = ( TextView ) view.findViewById( R.id.bar_city );
		TextView barPhone = ( TextView ) view.findViewById( R.id.bar_phone );
		TextView hoursLabel = ( TextView ) view.findViewById( R.id.hours_label );
		TextView hours = ( TextView ) view.findViewById( R.id.hours );
		Button joinButton = ( Button ) view.findViewById( R.id.join_store_club_btn );
		
		// The task holds this adapter and reads its screen; on success it calls
		// notifyDataSetChanged, so this row rebinds and the button hides once the club is in App's
		// list.
		joinButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                new JoinClubTask( LocationAdapter2.this, location).execute(); 
            }
		});
		
		if( ( clubId > 0 ) && showJoinButton && !isClubMember( ( int ) clubId ) ) {
		    joinButton.setVisibility( View.VISIBLE );
		} else {
            joinButton.setVisibility( View.GONE );
        }	     		
		
		if( ( location.hours != null ) && ( location.hours.length() > 0 ) ) {
			hours.setText( location.hours );
			hours.setVisibility( View.VISIBLE );
			hoursLabel.setVisibility( View.VISIBLE );
		} else {
			hours.setVisibility( View.GONE );
			hoursLabel.setVisibility( View.GONE );
		}
		
		TextView openStatus = ( TextView ) view.findViewById( R.id.open_status );		
		openStatus.setText( location.isOpened ? "OPEN" : "CLOSED" );
		if( location.isOpened ) {
		    // Rows before availableCount use one color pair for open and closed, and later rows
		    // use another pair; the same split sets the row background below.
		    if( position < availableCount ) {
		        openStatus.setTextColor( 0xff00ff00 );
		    } else {		        
        		openStatus.setTextColor( 0xff004400 );
		    }
		} else {
		    if( position < availableCount ) {
		        openStatus.setTextColor( 0xff000000 );
		    } else {
		        openStatus.setTextColor( 0xff444444 );
		    }
		}					
		
		String distanceStr = "";
		// Only a positive distance adds the suffix: a space, the formatted distance and the
		// closing bracket.
		if( showDistance && location.distance > 0 ) {
		    distanceStr = " (" + LocationUtils.formatDistance( location.distance ) + ")";
		}
		
		barName.setText( location.name + distanceStr );
		
		// The literal text "null" is treated the same as a missing street.
		if( ( location.street1 != null ) && ( !location.street1.equals( "null" )  ) ) {
			barStreet.setText( location.street1 );
		} else {
			barStreet.setText( "" );
		}
		
		String stateZip = location.state + " " + location.zip;
		if( ( location.state != null ) && ( location.zip != null ) ) {
			stateZip = location.state + " " + location.zip;
		}
		// A missing city still leaves the comma, so the line starts with ", ".
		if( ( location.city != null ) && ( !location.city.equals( "null" ) ) ) {
			barCity.setText( location.city + ", " + stateZip );
		} else {
			barCity.setText( ", " + stateZip );
		}
		
		if( ( location.phone != null ) && ( location.phone.trim().length() > 0 ) ) {
			barPhone.setVisibility( View.VISIBLE );
			barPhone.setText( location.phone );
		} else {
			barPhone.setVisibility( View.GONE );
		}
		
		if( position < availableCount ) {
		    view.setBackgroundColor( 0xffffffff );
		} else {		    
		    view.setBackgroundColor( 0xffcccccc );
		}
		
		// With an outside listener, a row tap is forwarded with a null parent and the location id;
		// otherwise the tap toggles the row's checkbox.
		if( itemClickListener != null ) {
		    view.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {                    
                    itemClickListener.onItemClick( null, v, position, location.id );
                }
            });
		} else {
    		view.setOnClickListener( new View.OnClickListener() {
    			@Override
    			public void onClick( View v ) {
    			    // The flag suppresses the listener, so selectedIds is updated here to match
    			    // the new state of a shown checkbox.
    			    ignoreCheckChanges = true;
    				checked.setChecked( !checked.isChecked() );
    				ignoreCheckChanges = false;
    				// Rows without a club have an invisible checkbox, so toggling them leaves
    				// selectedIds unchanged.
    				if( showCheckboxes && location.club != null ) {
    				    if( checked.isChecked() ) {
    				        if( !selectedIds.contains( "" + location.id ) ) {
    				            selectedIds.add( "" + location.id );
    				        }
    				    } else {
    				        selectedIds.remove( "" + location.id );
    				    }
    				}
    			}
            });
		}
		
		return ( View ) view;
	}

	private boolean isClubMember( int id )
	{
		boolean found = false;
	
		// Membership is decided by App's current club list, which JoinClubTask replaces after a
		// join.
		ArrayList<Club> clubs = ( ( App ) screen.getApplication() ).getClubs();
		if( clubs != null ) {
			for( Club club : clubs ) {
				// Both ids are compared as int.
				if( ( int ) club.id == id ) {
					found = true;
					break;
				}	
			}
		} 
		return found;
	}
	
	/**
	 * Stable two-pass partition: e.g. [A available, B, C available] becomes [A, C, B] with
	 * availableCount 2. Expects locations to be non-null.
	 */
	public List<Location> moveAvailableFirst() {	    
	    availableCount = 0;
	    List< Location > availLocations = new ArrayList<Location>();
        for( Location location : locations ) {	        
            if( location.isMenuAvailable ) {
                availLocations.add( location );
                availableCount++;
            }
        }
        for( Location location : locations ) {
            if( !location.isMenuAvailable ) {
                availLocations.add( location );
            }
        }
        locations = availLocations;
        return locations;
	}
	
	public List<Location> filterLocations( String filterText, boolean availableOnly )
	{
	    // Reset first because loadLocations appends to locations instead of replacing it.
	    locations = new ArrayList<Location>();
		List<Location> filtered = new ArrayList<Location>();
		// Uses the stored state filter rather than a parameter, so the state chosen through
		// setFilter carries over.
		loadLocations( stateFilter, availableOnly );
		// Matching is a case-insensitive prefix test on name, city or street, e.g. "spr" matches a
		// city "Springfield".
		if( ( filterText != null ) && ( filterText.trim().length() > 0 ) ) {
			for( Location location : locations ) {
				// Each field is checked for null before it is dereferenced.
				if( ( location.name != null ) && location.name.toLowerCase().startsWith( filterText.toLowerCase() ) ||
					( location.name != null ) && ( location.name.toLowerCase().startsWith( filterText.toLowerCase() ) ) ||
					( location.city != null ) && ( location.city.toLowerCase().startsWith( filterText.toLowerCase() ) ) ||
					( location.street1 != null ) && ( location.street1.toLowerCase().startsWith( filterText.toLowerCase() ) ) ) {
					// availableOnly keeps only locations whose isOpened is true, the same test
					// loadLocations already applied.
					if( ( ( availableOnly && location.isOpened ) || !availableOnly ) ) {
						filtered.add( location );
					}
				}
			}
		} else {
			for( Location location : locations ) {
                if( ( ( availableOnly && location.isOpened ) || !availableOnly ) ) {
                    filtered.add( location );
                }
			}
		}
		
		locations = filtered;
		// This sort puts rows in distance or name order without regrouping them; setFilter and the
		// constructor call moveAvailableFirst afterwards to restore the grouping and
		// availableCount.
		sortLocations();
		
		return locations;
	}
	
	public List<Location> getLocations()
	{
		return locations;
	}
	
	/**
	 * Replaces the state filter and reloads with no text filter; the available flag applies only
	 * to this load.
	 */
	public void setFilter( String filter, boolean available )
	{
		stateFilter = filter;
		locations = new ArrayList<Location>();
		loadLocations( stateFilter, available );
		sortLocations();
		
		moveAvailableFirst();
	}
	
	private void loadLocations( String stateFilter, boolean availableOnly )
	{
		// A null allLocations leaves locations as the empty list the caller created.
		if( allLocations != null )
		{
			if( ( stateFilter != null ) && ( stateFilter.trim().length() > 0 ) ) {				
				for( Location location : allLocations ) {
					// A location with no state never matches a state filter.
					if( stateFilter.equalsIgnoreCase( location.state ) ) {
						if( ( ( availableOnly && location.isOpened ) || !availableOnly ) ) {
							locations.add( location );
						}
					}
				}
			} else {
				for( Location location : allLocations ) {
					if( ( ( availableOnly && location.isOpened ) || !availableOnly ) ) {
						locations.add( location );
					}
				}
			}
		}
		sortLocations();
	}
	
	private void sortLocations()
	{
		if( locations != null ) {
		    // showDistance chooses the ordering: by computed distance using Location's natural
		    // order, or by name through LocationNameComparator2.
		    if( showDistance ) {
    			LocationUtils.getBestLastKnownLocation( screen );
    			LocationGoogleAPI locGoogle = new LocationGoogleAPI();
    			// One LocationGoogleAPI object is reused; its coordinates are overwritten for each
    			// location before distanceTo reads them.
    			for( Location location : locations ) {
    				locGoogle.latitude = location.latitude;
    				locGoogle.longitude = location.longitude;
    				location.distance = LocationUtils.distanceTo( locGoogle );
    			}
    			
    			Collections.sort( locations );
		    } else {
		        Collections.sort( locations, new LocationNameComparator2( this ) );
		    }
		}
		
		// Called even when locations is null, so the list redraws after every sort call.
		notifyDataSetChanged();
	}
	
	/**
	 * Returns only the selected ids present in the current visible list, in that list's order; ids
	 * hidden by a filter stay in selectedIds but are left out.
	 */
	public List<Location> getSelectedLocations() 
	{
		List<Location> selectedLocations = new ArrayList<Location>();
		for( Location location : locations ) {
			if( selectedIds.contains( "" + location.id ) ) {
				selectedLocations.add( location );
			}
		}
		
		return selectedLocations;
	}
	
	public void setShowHeaders( boolean showHeaders )
	{
	    this.showHeaders = showHeaders;
	    notifyDataSetChanged();
	}
	
	/**
	 * Takes effect on the next sort and redraw; no notify is sent here.
	 */
	public void setShowDistance( boolean showDistance ) {
	    this.showDistance = showDistance;
	}
	
	/**
	 * Read only in getView, so the change shows on the next redraw.
	 */
	public void setShowCheckboxes( boolean showCheckboxes ) {
	    this.showCheckboxes = showCheckboxes;
	}
	
	public void setOnItemClickListener( AdapterView.OnItemClickListener itemClickListener ) {
	    this.itemClickListener = itemClickListener;
	}
	
	/**
	 * Turning this on adds the first row's id if it is not already selected. Turning it
	 * off clears every selection.
	 */
	public void setAutoSelectFirst( boolean autoSelect ) {
	    this.autoSelectFirst = autoSelect;
	    if( autoSelectFirst ) {
            if( ( locations != null ) && ( locations.size() > 0 )
                    && !selectedIds.contains( "" + locations.get( 0 ).id ) ) {
                selectedIds.add( "" + locations.get( 0 ).id );                
            }
        } else {
            selectedIds.clear();
        }
	}
	
	/**
	 * Read when rows are bound; the button also needs a positive club id and no existing
	 * membership.
	 */
	public void setShowJoinButton( boolean showJoinButton ) {
	    this.showJoinButton = showJoinButton;
	}
	
}
