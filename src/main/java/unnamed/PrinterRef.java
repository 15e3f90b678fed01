/*
 * Value type describing a printer by name, type, address and paper width in millimetres, with
 * equality and hashing over all four fields.
 */
package unnamed;

public final class PrinterRef {
    public final String address;
    public final String name;
    public final String type;
    public final int widthMm;

    /**
     * Takes widthMm first, unlike the field order.
     */
    public PrinterRef(int widthMm, String name, String type, String address) {
        this.name = name;
        this.type = type;
        this.address = address;
        this.widthMm = widthMm;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof PrinterRef)) {
                return false;
            }
            PrinterRef other = (PrinterRef) obj;
            if (!this.name.equals(other.name) || !this.type.equals(other.type) || !this.address.equals(other.address) || this.widthMm != other.widthMm) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Starts from name times 31, folds in type and address through HashUtil.combine, then adds
        // the width's hash.
        int acc = this.name.hashCode() * 31;
        acc = HashUtil.combine(this.type, acc, 31);
        acc = HashUtil.combine(this.address, acc, 31);
        return Integer.hashCode(this.widthMm) + acc;
    }

    @Override
    public final String toString() {
        // Labels the type field as kind and the address as addr.
        return "PrinterRef(name=" + this.name + ", kind=" + this.type + ", addr=" + this.address + ", widthMm=" + this.widthMm + ")";
    }
}
