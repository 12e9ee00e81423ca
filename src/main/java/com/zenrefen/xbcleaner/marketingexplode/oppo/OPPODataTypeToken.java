/*
 * Gson type token for OPPOData, visible only within this package.
 */
package com.zenrefen.xbcleaner.marketingexplode.oppo;

import com.google.gson.reflect.TypeToken;

class OPPODataTypeToken extends TypeToken<OPPOData> {
}
