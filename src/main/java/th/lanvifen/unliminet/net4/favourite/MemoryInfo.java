/*
 * Snapshots the Java heap once at construction and formats free and used bytes as decimal
 * megabytes.
 */
package th.lanvifen.unliminet.net4.favourite;

public final class MemoryInfo {

    private final long freeMemory;
    private final long totalMemory;
    private final long usedMemory;

    public MemoryInfo() {
        Runtime runtime = Runtime.getRuntime();
        freeMemory = runtime.freeMemory();
        totalMemory = runtime.totalMemory();
        usedMemory = totalMemory - freeMemory;
    }

    private String formatMegabytes(long bytes) {
        // Divides by one million, not 1,048,576, so 12,345,678 bytes prints as '12.35 MB' under an
        // English default locale.
        return String.format("%,.2f MB", bytes / 1_000_000.0);
    }

    public String getFreeMemory() {
        return formatMegabytes(freeMemory);
    }

    public String getUsedMemory() {
        return formatMegabytes(usedMemory);
    }

    @Override
    public String toString() {
        return "used:" + getUsedMemory() + " available:" + getFreeMemory();
    }
}
