/*
 * Moves the view flipper to the page for the checked mode button: 0 classic, 1 clinical, 2
 * favorites. The classic and clinical branches focus their form's required fields. If the target
 * page differs from the current one, it hides the favorites banner and the keyboard. It then steps
 * the flipper one page at a time, updating the shared currentPage as it goes.
 */
package com.quanetix.android.ubca.medline;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioGroup;

import com.quanetix.android.ubca.UBActivity;

final class SearchModeChangeListener implements RadioGroup.OnCheckedChangeListener {

	private MedlineSearchView medlineView;
	private UBActivity activity;
	
	SearchModeChangeListener(MedlineSearchView medlineView, UBActivity activity) {
		this.medlineView = medlineView;
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// classicRadioId stays -1 until layoutViews assigns the radio ids, and every change in
		// that state is ignored.
		if (medlineView.classicRadioId == -1) {
			return;
		}
		
		// Checked ids come from whichever group layoutViews made the mode group: tablet tabs,
		// phone buttons or the landscape left group.
		if (checkedId == medlineView.classicRadioId) {

			medlineView.classicForm.focusRequiredFields();
			
			int currentPage = 0;
			
			if (currentPage != medlineView.currentPage) {
				//Hide banner if currently displayed
				if (medlineView.banner != null) {
					medlineView.banner.hideIfVisible();
				}
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					//Hide the keyboard
					imm.hideSoftInputFromWindow(medlineView.getWindowToken(), 0);
				}
				// Only the sign of the distance is kept. For example, going from favorites (2) to
				// classic (0) gives -2, so -1, and the loop calls showPrevious twice, passing
				// through page 1.
				int direction = currentPage - medlineView.currentPage;
				if (direction < 0) {
					direction = -1;
				} else {
					direction = 1;
				}
				// Moving one child per step keeps currentPage equal to the flipper's displayed
				// index, which activeForm relies on for applySearch and setQuery.
				while (currentPage != medlineView.currentPage) {
					medlineView.currentPage += direction;
					if (direction == -1) {
						medlineView.viewFlipper.showPrevious();
					} else {
						medlineView.viewFlipper.showNext();
					}
				}
			}
		} else if (checkedId == medlineView.clinicalRadioId) {

			medlineView.clinicalForm.focusRequiredFields();

			int currentPage = 1;
			if (currentPage != medlineView.currentPage) {
				//Hide banner if currently displayed
				if (medlineView.banner != null) {
					medlineView.banner.hideIfVisible();
				}
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					//Hide the keyboard
					imm.hideSoftInputFromWindow(medlineView.getWindowToken(), 0);
				}
				int direction = currentPage - medlineView.currentPage;
				if (direction < 0) {
					direction = -1;
				} else {
					direction = 1;
				}
				while (currentPage != medlineView.currentPage) {
					medlineView.currentPage += direction;
					if (direction == -1) {
						medlineView.viewFlipper.showPrevious();
					} else {
						medlineView.viewFlipper.showNext();
					}
				}
			}

		} else if (checkedId == medlineView.favoritesRadioId) {
			
			// Favorites has no search form, so nothing is focused here.
			int currentPage = 2;
			if (currentPage != medlineView.currentPage) {
				//Hide banner if currently displayed
				if (medlineView.banner != null) {
					medlineView.banner.hideIfVisible();
				}
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					//Hide the keyboard
					imm.hideSoftInputFromWindow(medlineView.getWindowToken(), 0);
				}
				int direction = currentPage - medlineView.currentPage;
				if (direction < 0) {
					direction = -1;
				} else {
					direction = 1;
				}
				while (currentPage != medlineView.currentPage) {
					medlineView.currentPage += direction;
					if (direction == -1) {
						medlineView.viewFlipper.showPrevious();
					} else {
						medlineView.viewFlipper.showNext();
					}
				}
			}
		}
	}
	
}
