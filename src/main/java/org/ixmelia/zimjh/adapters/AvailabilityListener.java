/*
 * Callbacks reporting when video or survey availability switches on or off.
 */
package org.ixmelia.zimjh.adapters;

public interface AvailabilityListener {
	public void OnVideoAvailableChange(boolean isavailable);
	public void OnSurveyAvailableChange(boolean isavailable);
}
