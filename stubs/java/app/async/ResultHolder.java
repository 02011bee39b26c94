// Stand-in for androidx.core's FontsContractCompat.FontRequestCallback, used only as a field type.
package app.async;

public class ResultHolder {
}
