/*
 * Builds a segment table for fixed-size samples laid out in chunks, grouping consecutive samples
 * into segments of at most 8192 bytes, or a single sample when one sample is larger. A first pass
 * counts segments to size the arrays; a second pass fills offset, size, start time and flag per
 * segment, deriving times from a running sample index.
 */
package unnamed;

abstract class SegmentBuilder {

	/**
	 * Builds a {@link SegmentTable} for samples of a given length.
	 *
	 * @param sampleSize The sample length in bytes.
	 * @param chunkOffsets The chunk offsets.
	 * @param chunkSampleCounts The number of samples in each chunk.
	 * @param usPerSample The duration of each sample in microseconds.
	 * @return The built table.
	 */
	public static SegmentTable buildTable(
		final int sampleSize,
		final long[] chunkOffsets,
		final int[] chunkSampleCounts,
		final long usPerSample) {
		// For example, sampleSize 4 allows 2048 samples per segment, and sampleSize 10000 gives 0,
		// clamped to 1; sampleSize must be positive, since 0 throws ArithmeticException.
		final int maxSamplesPerSegment = Math.max(1, 8192 / sampleSize);
		int segmentCount = 0;
		for (final int count : chunkSampleCounts) {
			// This count must equal the number of segments the fill loop below writes for each
			// chunk, or the array indexing goes wrong.
			segmentCount += DataSpecUtil.ceilDivide(
				count,
				maxSamplesPerSegment);
		}
		final long[] offsets = new long[segmentCount];
		final int[] sizes = new int[segmentCount];
		int maximumSize = 0;
		final long[] timesUs = new long[segmentCount];
		final int[] flags = new int[segmentCount];
		int sampleIndex = 0;
		int totalSize = 0;
		// chunkOffsets needs at least as many entries as chunkSampleCounts; a chunk with zero
		// samples adds no segment.
		for (int chunkIndex = 0, segmentIndex = 0;
		     chunkIndex < chunkSampleCounts.length; chunkIndex++) {
			int chunkSamplesRemaining = chunkSampleCounts[chunkIndex];
			long offset = chunkOffsets[chunkIndex];
			while (chunkSamplesRemaining > 0) {
				// A chunk of 5000 samples at 2048 per segment yields segments of 2048, 2048 and
				// 904 samples.
				final int segmentSamples = Math.min(
					maxSamplesPerSegment,
					chunkSamplesRemaining);
				offsets[segmentIndex] = offset;
				sizes[segmentIndex] = sampleSize * segmentSamples;
				totalSize += sizes[segmentIndex];
				maximumSize = Math.max(maximumSize, sizes[segmentIndex]);
				// The start time counts all samples before this segment, computed in long
				// arithmetic; after 2048 samples at 125 us each, the next segment starts at
				// 256000.
				timesUs[segmentIndex] = sampleIndex * usPerSample;
				flags[segmentIndex] = 1;
				// Segments within one chunk are contiguous, each starting right after the previous
				// segment's bytes.
				offset += sizes[segmentIndex];
				sampleIndex += segmentSamples;
				chunkSamplesRemaining -= segmentSamples;
				segmentIndex++;
			}
		}
		return new SegmentTable(
			offsets,
			sizes,
			maximumSize,
			timesUs,
			flags,
			usPerSample * sampleIndex,
			totalSize);
	}

	/**
	 * Contains segment information for media segments.
	 */
	public static final class SegmentTable {

		/**
		 * The offset of each segment.
		 */
		public final long[] offsets;
		/**
		 * The size of each segment in bytes.
		 */
		public final int[] sizes;
		/**
		 * The maximum segment size in bytes.
		 */
		public final int maximumSize;
		/**
		 * The start time of each segment in microseconds.
		 */
		public final long[] timesUs;
		/**
		 * The flags of each segment.
		 */
		public final int[] keyframeFlags;
		/**
		 * The total duration in microseconds.
		 */
		public final long durationUs;

		/**
		 * The total size of all segments in bytes.
		 */
		public final long totalSize;

		/**
		 * Private, so tables are built only through buildTable.
		 */
		private SegmentTable(
			final long[] offsets,
			final int[] sizes,
			final int maximumSize,
			final long[] timesUs,
			final int[] keyframeFlags,
			final long durationUs,
			final long totalSize) {
			this.offsets = offsets;
			this.sizes = sizes;
			this.maximumSize = maximumSize;
			this.timesUs = timesUs;
			this.keyframeFlags = keyframeFlags;
			this.durationUs = durationUs;
			this.totalSize = totalSize;
		}
	}
}
