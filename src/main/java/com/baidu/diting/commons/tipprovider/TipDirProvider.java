/*
 * Combines child providers. Each child gets this folder as its listener when added, so a child's
 * change reaches the folder's own listeners. Since a folder is itself a provider, folders nest,
 * and changes climb to the top.
 */
package com.baidu.diting.commons.tipprovider;

import java.util.ArrayList;
import java.util.List;

/**
 * Folder provider: enabled while any child is enabled, its count is the sum of the children's,
 * and a change in any child is passed on to its own listeners.
 */
public class TipDirProvider extends TipBaseProvider implements ITipDirProvider,
        ITipProvider.IDataChangeListener {

    private final List<ITipProvider> providers = new ArrayList<ITipProvider>();

    public static ITipDirProvider create() {
        return new TipDirProvider();
    }

    private TipDirProvider() {
    }

    @Override
    public void addProvider(ITipProvider provider) {
        providers.add(provider);
        provider.addListener(this);
    }

    @Override
    public boolean isEnabled() {
        for (ITipProvider provider : providers) {
            // Stops at the first enabled child; an empty folder is disabled and has a count of 0.
            if (provider.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getTipCount() {
        int count = 0;
        for (ITipProvider provider : providers) {
            count += provider.getTipCount();
        }
        return count;
    }

    @Override
    public void onDataChanged() {
        notifyDataChanged();
    }
}
