// Stand-in for the maker's com.ox.component.logging.Logger, the same logger under an older
// package: it is com.ox.component.log.Logger.
package com.ox.component.logging;

public class Logger extends com.ox.component.log.Logger {
}
