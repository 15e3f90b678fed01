/*
 * Reads one query parameter (a KeyValue of key and value) for RouteRules.parseRoute: kind 1 gives
 * the key and kind 2 the value, used to sort; kind 3 gives the text key=value, used to join.
 */
package unnamed;

public final class ParamSelector implements OneArgFunction {
    public final byte kind;

    public ParamSelector(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        KeyValue param = (KeyValue) obj;
        switch (this.kind) {
            case 1:
                return param.first;
            case 2:
                return param.second;
            default:
                return param.first + "=" + param.second;
        }
    }
}
