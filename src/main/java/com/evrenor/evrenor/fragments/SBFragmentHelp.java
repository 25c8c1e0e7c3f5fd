/*
 * Shows one page of a paged help sequence, chosen by the position passed to newInstance and read
 * back from the arguments in onCreate. onCreateView fills the page's title and text from two
 * string arrays and picks a screenshot by position and language; position 5 instead shows two
 * tracker toggle buttons built from a new SBUserProfile. doInitButtons sets those toggles from the
 * profile's trackers; a click records a pending update and notifies the listener, and a later
 * doInitButtons call flips a button when the profile disagrees with its tag. The start and skip
 * buttons both report that help is finished.
 */
package com.evrenor.evrenor.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrenor.evrenor.R;
import com.evrenor.evrenor.bases.SBFragmentDrawer;
import com.evrenor.evrenor.customViews.SBFlipImageView;
import com.evrenor.evrenor.models.SBUserProfile;

public class SBFragmentHelp extends Fragment {

	/**
	 * Receives finish and tracker-click events; every call site checks it for null, so a page with
	 * no listener ignores clicks.
	 */
	private OnSBFragmentHelpListener mOnSBFragmentHelpListener;

	/**
	 * Page index. It is set directly by newInstance and again from the arguments in onCreate, so
	 * it survives the fragment being recreated from its arguments.
	 */
	int mPosition;
	public void setOnSBImageViewListener(OnSBFragmentHelpListener listener) {
		mOnSBFragmentHelpListener = listener;
    }

	/**
	 * The position is stored in the arguments Bundle as well as a field. It must be a valid index
	 * into both HelpTitles and HelpTexts, because onCreateView reads both with it.
	 */
	public static SBFragmentHelp newInstance(int i) {
		SBFragmentHelp pageFragment = new SBFragmentHelp();
		pageFragment.mPosition = i;
		Bundle args = new Bundle();
		args.putInt("position", i);
		pageFragment.setArguments(args);
		return pageFragment;
	}

	/**
	 * Loaded in onCreate from HelpTitles and HelpTexts and indexed by mPosition in onCreateView.
	 */
	String[] mArrayOfTitles;
	String[] mArrayOfTexts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mPosition = getArguments().getInt("position", mPosition);
		}
		mArrayOfTitles = this.getResources().getStringArray(R.array.HelpTitles);
		mArrayOfTexts = this.getResources().getStringArray(R.array.HelpTexts);
	}

    SBUserProfile mSbProfile;
    /**
     * Pending-update flags set by a toggle's click listener and cleared once doInitButtons flips
     * that toggle, so a later profile refresh only animates a button the user touched.
     */
    boolean mUpdateFitBit = false;
    boolean mUpdatePridarix = false;
    ProgressDialog mProgressDialog = null;
    /**
     * True when the profile has that tracker with a positive integration_timestamp. Only the click
     * listeners read these, to decide whether the other toggle should also be refreshed.
     */
    boolean mExistsFitBit = false;
    boolean mExistsPridarix = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_help, null);
		
		// A fresh view starts with no pending updates and in first-load mode, so doInitButtons
		// sets the new buttons' images directly instead of flipping them.
		mUpdateFitBit = false;
		mUpdatePridarix = false;
		isFitBitFirstLoad = true;
		isPridarixFirstLoad = true;

        mBFlipImageFitBit = 	(SBFlipImageView)view.findViewById(R.id.SBFlipImageFitBit);
        mBFlipImagePridarix = 	(SBFlipImageView)view.findViewById(R.id.SBFlipImagePridarix);

        // The toggles stay hidden until doInitButtons runs with isSuccess true.
        mBFlipImageFitBit.setVisibility(View.INVISIBLE);
        mBFlipImagePridarix.setVisibility(View.INVISIBLE);

        TextView textViewText = 	(TextView)view.findViewById(R.id.textViewText);
        TextView textViewTitle = 	(TextView)view.findViewById(R.id.textViewTitle);
        textViewText.setText(mArrayOfTexts[mPosition]);
		textViewTitle.setText(mArrayOfTitles[mPosition]);
		
		Button ButtonSave = (Button)view.findViewById(R.id.buttonStart);
		SBFragmentDrawer.setButtonSelectionSolidGreenNoCornersBackgroundResource(ButtonSave);
		ButtonSave.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				if (mOnSBFragmentHelpListener != null) {
					mOnSBFragmentHelpListener.onSBFragmentHelpFinished();
				}
			}
		});
		
		Button buttonSkip = (Button)view.findViewById(R.id.buttonSkip);
		buttonSkip.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				if (mOnSBFragmentHelpListener != null) {
					mOnSBFragmentHelpListener.onSBFragmentHelpFinished();
				}
			}
		});

        // The page counts as English only when the lang_eng resource equals "English", ignoring
        // case; any other value selects the _rus drawables.
        boolean isEnglish = getResources().getString(R.string.lang_eng).equalsIgnoreCase("English");

        ImageView iv = (ImageView) view.findViewById(R.id.imageViewScreen);
		// Positions 0 to 4 each have a screenshot. Position 5 has no case and leaves the image
		// unset, but it hides the image below; any other value also leaves it unset.
		switch (mPosition) {
		case 0:
            if (isEnglish) {
                iv.setImageResource(R.drawable.help_1_page);
            }
            else {
                iv.setImageResource(R.drawable.help_1_page_rus);
            }
			break;
		case 1:
            if (isEnglish) {
                iv.setImageResource(R.drawable.help_2_page);
            }
            else {
                iv.setImageResource(R.drawable.help_2_page_rus);
            }
			break;
		case 2:
            if (isEnglish) {
                iv.setImageResource(R.drawable.help_3_page);
            }
            else {
                iv.setImageResource(R.drawable.help_3_page_rus);
            }
			break;
		case 3:
            if (isEnglish) {
                iv.setImageResource(R.drawable.help_4_page);
            }
            else {
                iv.setImageResource(R.drawable.help_4_page_rus);
            }
			break;
		case 4:
            if (isEnglish) {
                iv.setImageResource(R.drawable.help_5_page);
            }
            else {
                iv.setImageResource(R.drawable.help_5_page_rus);
            }
			break;
		default:
		    break;
		}
		
		LinearLayout LinearLayoutText = 		(LinearLayout)view.findViewById(R.id.LinearLayoutText);
		LinearLayout LinearLayoutTrackers = 	(LinearLayout)view.findViewById(R.id.LinearLayoutTrackers);

		// Position 5 is the last page: it swaps the text block and skip button for the tracker
		// panel and the start button.
		if (mPosition == 5) {
			iv.setVisibility(View.GONE);
			buttonSkip.setVisibility(View.GONE);
			ButtonSave.setVisibility(View.VISIBLE);
			LinearLayoutTrackers.setVisibility(View.VISIBLE);		
			LinearLayoutText.setVisibility(View.GONE);
			
            mSbProfile = new SBUserProfile(getActivity());
            doInitButtons(true, mSbProfile);
		}
		else {
			iv.setVisibility(View.VISIBLE);
			buttonSkip.setVisibility(View.VISIBLE);
			ButtonSave.setVisibility(View.GONE);
			LinearLayoutTrackers.setVisibility(View.GONE);		
			LinearLayoutText.setVisibility(View.VISIBLE);
		}
		
	    return view;
	}
	
	/**
	 * Filled in onCreateView; the setX methods and doInitButtons assume they are non-null, so they
	 * may only run after the view exists.
	 */
	SBFlipImageView mBFlipImageFitBit;
	SBFlipImageView mBFlipImagePridarix;
	/**
	 * Both members of each pair are set from the same test (integration_timestamp > 0), so within
	 * doInitButtons they are always equal.
	 */
	private boolean isFitBitChecked;
	private boolean isPridarixChecked;
	private boolean isFitBitRegistredOnServer;
	private boolean isPridarixRegistredOnServer;
	/**
	 * True until doInitButtons first sets that button's images; reset to true in onCreateView.
	 */
	private boolean isFitBitFirstLoad = true;
	private boolean isPridarixFirstLoad = true;

    /**
     * Marks the button checked: tag 1, green shown now, with front and back drawables set so that
     * a flip would move to the gadget image. setPridarixUnchecked is its mirror with tag 0.
     */
    private void setPridarixChecked() {
    	mBFlipImagePridarix.setImageResource(R.drawable.add_button_green);
    	mBFlipImagePridarix.setTag(Integer.valueOf(1));
		mBFlipImagePridarix.setFrontDrawable(getResources().getDrawable(R.drawable.add_button_gadget));
		mBFlipImagePridarix.setBackDrawable(getResources().getDrawable(R.drawable.add_button_green));
    }
	
    private void setPridarixUnchecked() {
    	mBFlipImagePridarix.setImageResource(R.drawable.add_button_gadget);
    	mBFlipImagePridarix.setTag(Integer.valueOf(0));
		mBFlipImagePridarix.setBackDrawable(getResources().getDrawable(R.drawable.add_button_gadget));
		mBFlipImagePridarix.setFrontDrawable(getResources().getDrawable(R.drawable.add_button_green));
    }
	
    private void setFitBitChecked() {
    	mBFlipImageFitBit.setImageResource(R.drawable.add_button_green);
    	mBFlipImageFitBit.setTag(Integer.valueOf(1));
		mBFlipImageFitBit.setFrontDrawable(getResources().getDrawable(R.drawable.add_button_gadget));
		mBFlipImageFitBit.setBackDrawable(getResources().getDrawable(R.drawable.add_button_green));
    }
	
    private void setFitBitUnchecked() {
    	mBFlipImageFitBit.setTag(Integer.valueOf(0));
    	mBFlipImageFitBit.setImageResource(R.drawable.add_button_gadget);
		mBFlipImageFitBit.setBackDrawable(getResources().getDrawable(R.drawable.add_button_gadget));
		mBFlipImageFitBit.setFrontDrawable(getResources().getDrawable(R.drawable.add_button_green));
    }
	
	/**
	 * Updates both toggles from the profile; on failure it only hides them. Example: a fitbit
	 * tracker with timestamp 0 first sets tag 0; the user clicks, setting mUpdateFitBit (and
	 * mUpdatePridarix if that tracker exists); a later call with timestamp > 0 finds tag 0 and the
	 * flag set, so it sets tag 1, flips and clears the flag.
	 */
	public void doInitButtons(boolean isSuccess, SBUserProfile sbUserProfile) {
		if (isSuccess) {
            // The first pass only fills mExistsFitBit and mExistsPridarix; when a tracker id
            // appears more than once, the last match wins.
            if (sbUserProfile.trackers != null && sbUserProfile.trackers.length > 0) {
                for(int i=0;i<sbUserProfile.trackers.length;++i) {
                	if (sbUserProfile.trackers[i].tracker_id.equalsIgnoreCase("fitbit")) {
                		mExistsFitBit = sbUserProfile.trackers[i].integration_timestamp > 0;
                	}
                	if (sbUserProfile.trackers[i].tracker_id.equalsIgnoreCase("pridarix")) {
                		mExistsPridarix = sbUserProfile.trackers[i].integration_timestamp > 0;
                	}
                }
            }
			mBFlipImageFitBit.setVisibility(View.VISIBLE);
			mBFlipImagePridarix.setVisibility(View.VISIBLE);
            if (sbUserProfile.trackers != null && sbUserProfile.trackers.length > 0) {
                for(int i=0;i<sbUserProfile.trackers.length;++i) {
                	if (sbUserProfile.trackers[i].tracker_id.equalsIgnoreCase("fitbit")) {
                		isFitBitChecked =sbUserProfile.trackers[i].integration_timestamp > 0;
                		isFitBitRegistredOnServer =sbUserProfile.trackers[i].integration_timestamp > 0;
                		// The tag (1 checked, 0 unchecked) records what the button currently
                		// shows, and is compared with the server state below.
                		Integer buttonTag = (Integer) mBFlipImageFitBit.getTag();

                		if (isFitBitChecked && isFitBitRegistredOnServer) {
                			if (isFitBitFirstLoad) {
                				setFitBitChecked();
                				isFitBitFirstLoad = false;
                			}
                			else if (buttonTag.intValue() == 0 && mUpdateFitBit) {
                    			mBFlipImageFitBit.setTag(Integer.valueOf(1));
                    			mBFlipImageFitBit.doFlip();
                    			mUpdateFitBit = false;
                			}
                		}
                		else {
                			if (isFitBitFirstLoad) {
                				setFitBitUnchecked();
                				isFitBitFirstLoad = false;
                			}
                			else if (buttonTag.intValue() == 1 && mUpdateFitBit) {
                    			mBFlipImageFitBit.setTag(Integer.valueOf(0));
                				mBFlipImageFitBit.doFlip();
                				mUpdateFitBit = false;
                			}
                		}
                		
                	    // Registered again on each call; the listener reads the fields at click
                	    // time, so it uses the latest profile values.
                	    mBFlipImageFitBit.setOnClickListener(new View.OnClickListener() {
                	        public void onClick(View v) {
                        	    mUpdateFitBit = true;
                        	    
                        	    // Clicking a not-yet-connected tracker also marks Pridarix for
                        	    // refresh if it is connected, so the next doInitButtons can flip
                        	    // it too.
                        	    if (!isFitBitChecked || !isFitBitRegistredOnServer) {
                            		if (mExistsPridarix) {
                                	    mUpdatePridarix = true;
                            		}
                            	}

								if (mOnSBFragmentHelpListener != null) {
									mOnSBFragmentHelpListener.onSBFragmentFitBitClicked();
								}
                			}
                	    });

                	}

                	if (sbUserProfile.trackers[i].tracker_id.equalsIgnoreCase("pridarix")) {
                		isPridarixChecked =sbUserProfile.trackers[i].integration_timestamp > 0;
                		isPridarixRegistredOnServer =sbUserProfile.trackers[i].integration_timestamp > 0;
                		Integer buttonTag = (Integer) mBFlipImagePridarix.getTag();

                		if (isPridarixChecked && isPridarixRegistredOnServer) {
                			if (isPridarixFirstLoad) {
                				setPridarixChecked();
                				isPridarixFirstLoad = false;
                			}
                			else if (buttonTag.intValue() == 0 && mUpdatePridarix) {
                    			mBFlipImagePridarix.setTag(Integer.valueOf(1));
                    			mBFlipImagePridarix.doFlip();
                    			mUpdatePridarix = false;
                			}
                		}
                		else {
                			if (isPridarixFirstLoad) {
                				setPridarixUnchecked();
                				isPridarixFirstLoad = false;
                			}
                			else if (buttonTag.intValue() == 1 && mUpdatePridarix) {
                    			mBFlipImagePridarix.setTag(Integer.valueOf(0));
                				mBFlipImagePridarix.doFlip();
                				mUpdatePridarix = false;
                			}
                		}
                		
                	    mBFlipImagePridarix.setOnClickListener(new View.OnClickListener() {
                	        public void onClick(View v) {
                        	    mUpdatePridarix = true;
                        	    
                        	    // Mirror of the FitBit click: connecting Pridarix also marks an
                        	    // existing FitBit for refresh.
                        	    if (!isPridarixChecked || !isPridarixRegistredOnServer) {
                            		if (mExistsFitBit) {
                                	    mUpdateFitBit = true;
                            		}
                            	}

                				if (mOnSBFragmentHelpListener != null) {
									mOnSBFragmentHelpListener.onSBFragmentPridarixClicked();
								}
                	        }
                	    });
                	}
            	}
        	}
		}
		else {
			mBFlipImageFitBit.setVisibility(View.INVISIBLE);
			mBFlipImagePridarix.setVisibility(View.INVISIBLE);
		}
		
	}

	/**
	 * Implemented by the host; the finished event comes from both the start and skip buttons.
	 */
	public interface OnSBFragmentHelpListener {
		public abstract void onSBFragmentHelpFinished();
		public abstract void onSBFragmentFitBitClicked();
		public abstract void onSBFragmentPridarixClicked();
	}
}
