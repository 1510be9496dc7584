// Stand-in for the decoder of com.prinenia.dispatcher.executor.DispatchAbstractStatement, which CachedQueryCreator
// calls, until the dispatcher is built: then CachedQueryCreator imports it again and this file goes.
package com.prinenia.core;

import com.prinenia.jdbc.CompatibleDB;

class DispatchAbstractStatement {
    static String boolean_(String s) { return CompatibleDB.interface_(s); }
}
