// Stand-in for the maker's com.ox.component.ContextHolder, the same holder under an older name:
// it is AppContextHolder, so ContextHolder.getContext() is AppContextHolder.getContext().
package com.ox.component;

public class ContextHolder extends AppContextHolder {
}
