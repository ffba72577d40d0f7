// Stand-in for the Tapsell Plus ad SDK (not served here): an ad request (placement id b, ad type c).
package ir.tapsell.plus;

import ir.tapsell.plus.model.AdTypeEnum;

public class n {
    public String b;
    public AdTypeEnum c;
}
