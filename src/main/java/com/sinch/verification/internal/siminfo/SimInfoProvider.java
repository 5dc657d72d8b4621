/*
 * Common contract for sources of per-SIM readings, one SimInfo per card.
 */
package com.sinch.verification.internal.siminfo;

import java.util.List;

public interface SimInfoProvider {
    List<SimInfo> getSimCardInfos();
}
