/*
 * Declares the client list screen's calls: rebinding from a list of client IDs, or from client
 * types plus a map from string keys to client details, applying a typeface through a view group,
 * showing an action menu, and joining values with a delimiter.
 */
package com.mivetor.appointmentmanager.Interfaces;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.mivetor.appointmentmanager.Models.ClientDetails;
import com.mivetor.appointmentmanager.Models.ClientType;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public interface IClientList {
    void applyFontRecursively(ViewGroup viewGroup, Typeface typeface);
    /**
     * Takes a list of client IDs to show.
     */
    void RebindClientList(List<Integer> arrClientIDs);
    /**
     * Takes two views from the adapter: the tapped view and the row that contains it.
     */
    void ShowActionMenu(View vFromAdapter,View vRowViewFromAdapter);
    void RebindList(List<ClientType> listClientTypeGlobal, HashMap<String, List<ClientDetails>> listChildDataGlobal);
    String join(Collection<?> stringCollection, String delimiter);

}
