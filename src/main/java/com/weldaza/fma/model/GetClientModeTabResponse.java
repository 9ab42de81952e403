/*
 * Holds the client mode tabs from a response. It also offers a comparator that orders tabs by sort
 * order and a check that rejects tabs that have a booking type but no program IDs.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetClientModeTabResponse extends BaseMindBodyResponse {
	
	private List<MBOTab> mboTabs;

	public List<MBOTab> getMboTabs() {
		return mboTabs;
	}

	public void setMboTabs(List<MBOTab> mboTabs) {
		this.mboTabs = mboTabs;
	}

	/**
	 * Sorts tabs in ascending sort order, so orders 3, 1, 2 become 1, 2, 3; tabs with equal orders
	 * compare as 0.
	 */
	public static Comparator<MBOTab> getComparatorByTabOrder() {
		return new Comparator<MBOTab>() {

			@Override
			public int compare(MBOTab lhs, MBOTab rhs) {
				if (lhs.getSortOrder() == (rhs.getSortOrder())) {
					return 0;
				}
				return lhs.getSortOrder() > rhs.getSortOrder() ? 1 : -1;
			}
		};
	}
	/**
	 * Returns false only when the tab is an appointment, enrollment or reservation tab whose
	 * program ID list is null or empty; a tab of none of these types always passes.
	 */
	public static boolean hasValidData(MBOTab mboTab) {
		boolean hasValidType = mboTab.getIsAppointment()
				|| mboTab.getIsEnrollment() || mboTab.getIsReservation();
		boolean hasValidPrograms = mboTab.getProgramIDs() != null
				&& !mboTab.getProgramIDs().isEmpty();

		if (hasValidType && !hasValidPrograms) {
			return false;
		}
		return true;
	}
	@Override
	public String toString() {
		return "GetClientModeTabResponse [mboTabs=" + mboTabs + ", getStatus()=" + getStatus() + ", getMessage()="
				+ getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
				+ ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount()
				+ "]";
	}
}
