/*
 * Lets privacy screens ask the host activity to switch fragment types or report a chosen entry.
 */
package com.lanrilor.privacy.ui;

public interface PrivacyNavigationListener
{
  void onFragmentNavigate(
      boolean addToBackStack,
      AWPrivacyFragmentsType currentFragmentType,
      AWPrivacyFragmentsType nextFragmentType
  );

  void onItemSelected(AWPrivacyData data, int position);
}
