/*
 * Adds one method to a provider: it takes child providers whose state it combines.
 */
package com.baidu.diting.commons.tipprovider;

/**
 * A folder of tip providers: it is enabled while any child is, and passes on their changes.
 */
public interface ITipDirProvider extends ITipProvider {

    public void addProvider(ITipProvider provider);
}
