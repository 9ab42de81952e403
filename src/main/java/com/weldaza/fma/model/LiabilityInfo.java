/*
 * Holds a liability text and an on/off flag that counts as on only while that text is non-empty.
 */
package com.weldaza.fma.model;

import com.weldaza.fma.util.StringUtils;

import java.io.Serializable;

public class LiabilityInfo implements Serializable {
  private static final long serialVersionUID = -6652307600380583522L;

  private boolean enabled;

  private String liabilityCopy;

  /**
   * Both must hold: the flag is true and StringUtils.isEmpty is false; toString prints the raw
   * flag instead.
   */
  public boolean isEnabled() {
    return enabled && !StringUtils.isEmpty(liabilityCopy);
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public String getLiabilityCopy() {
    return liabilityCopy;
  }

  public void setLiabilityCopy(String liabilityCopy) {
    this.liabilityCopy = liabilityCopy;
  }

  @Override
  public String toString() {
    return "LiabilityInfo[enabled=" + enabled + ", liabilityCopy=" + liabilityCopy + "]";
  }
}
