/*
 * Describes the single bidirectional-streaming rtsTunnel RPC and builds async stubs that call it.
 * Both request and response are RtsCmd, marshalled with ProtoLiteUtils. The no-argument
 * getRtsTunnelMethod caches one descriptor under the base service name. The rtsType overload
 * builds a new descriptor on every call, with the service name suffixed by "." and the type.
 * RtsServiceStub.rtsTunnel uses that overload and can attach annotations as a call option before
 * it opens the stream.
 */
package com.alipay.mobile.streamingrpc.rts.grpc;

import com.alipay.mobile.streamingrpc.io.bifrost.BifrostChannelBuilder;
import com.alipay.mobile.streamingrpc.io.grpc.CallOptions;
import com.alipay.mobile.streamingrpc.io.grpc.Channel;
import com.alipay.mobile.streamingrpc.io.grpc.ManagedChannel;
import com.alipay.mobile.streamingrpc.io.grpc.MethodDescriptor;
import com.alipay.mobile.streamingrpc.io.internal.GrpcUtil;
import com.alipay.mobile.streamingrpc.io.protobuflite.ProtoLiteUtils;
import com.alipay.mobile.streamingrpc.io.stub.AbstractAsyncStub;
import com.alipay.mobile.streamingrpc.io.stub.AbstractStub;
import com.alipay.mobile.streamingrpc.io.stub.ClientCalls;
import com.alipay.mobile.streamingrpc.io.stub.StreamObserver;
import com.alipay.mobile.streamingrpc.io.stub.annotations.RpcMethod;
import com.alipay.mobile.streamingrpc.rts.pb.RtsCmd;

import java.util.Map;

public final class RtsServiceGrpc {

	private RtsServiceGrpc() {
	}

	/**
	 * Base service name; generateFullMethodName joins it with "/" and the method, giving
	 * SERVICE_NAME + "/rtsTunnel".
	 */
	public static final String SERVICE_NAME = "com.alipay.rts.core.grpc.pb.RtsService";

	// Static method descriptors that strictly reflect the proto.
	private static volatile MethodDescriptor<RtsCmd, RtsCmd> getRtsTunnelMethod;

	@RpcMethod(fullMethodName = SERVICE_NAME + '/' + "rtsTunnel", requestType = RtsCmd.class, responseType = RtsCmd.class, methodType = MethodDescriptor.MethodType.BIDI_STREAMING)
	public static MethodDescriptor<RtsCmd, RtsCmd> getRtsTunnelMethod() {
		// The volatile field is copied into a local, so the fast path reads it only once and
		// returns without locking.
		MethodDescriptor<RtsCmd, RtsCmd> getRtsTunnelMethod;
		if ((getRtsTunnelMethod = RtsServiceGrpc.getRtsTunnelMethod) == null) {
			synchronized (RtsServiceGrpc.class) {
				// Second check under the class lock, so concurrent first callers build the
				// descriptor only once.
				if ((getRtsTunnelMethod = RtsServiceGrpc.getRtsTunnelMethod) == null) {
					// Assigns the field and the local in one expression; because the field is
					// volatile, other threads see a fully built descriptor.
					RtsServiceGrpc.getRtsTunnelMethod = getRtsTunnelMethod = MethodDescriptor
							.<RtsCmd, RtsCmd> newBuilder()
							.setType(MethodDescriptor.MethodType.BIDI_STREAMING)
							.setFullMethodName(
									MethodDescriptor.generateFullMethodName(SERVICE_NAME,
											"rtsTunnel"))
							.setSampledToLocalTracing(true)
							.setRequestMarshaller(
									ProtoLiteUtils
											.marshaller(RtsCmd.class))
							.setResponseMarshaller(
									ProtoLiteUtils
											.marshaller(RtsCmd.class))
							.build();
				}
			}
		}
		return getRtsTunnelMethod;
	}

	/**
	 * Creates a new async stub that supports all call types for the service
	 */
	public static RtsServiceStub newStub(Channel channel) {
		// The factory makes a RtsServiceStub bound to the given channel with default CallOptions.
		return AbstractAsyncStub.newStub(
				new AbstractStub.StubFactory<RtsServiceStub>() {
					@Override
					public RtsServiceStub newStub(Channel channel,
							CallOptions callOptions) {
						return new RtsServiceStub(channel, callOptions);
					}
				}, channel);
	}
	
	public static RtsServiceStub newStub(String target) {

		// Builds a new ManagedChannel from the target string on every call; the returned stub is
		// the only place that keeps it.
		ManagedChannel channel = BifrostChannelBuilder.forTarget(target)
				.build();

		return AbstractAsyncStub.newStub(
				new AbstractStub.StubFactory<RtsServiceStub>() {
					@Override
					public RtsServiceStub newStub(Channel channel,
							CallOptions callOptions) {
						return new RtsServiceStub(channel, callOptions);
					}
				}, channel);
	}
	
	/**
	 * Creates a new async stub that supports all call types for the service
	 */
	public static RtsServiceStub newStub(Channel channel,
			CallOptions callOptions) {
		// Same as the channel-only form, but the stub starts with the given CallOptions.
		return AbstractAsyncStub.newStub(
				new AbstractStub.StubFactory<RtsServiceStub>() {
					@Override
					public RtsServiceStub newStub(Channel channel,
							CallOptions callOptions) {
						return new RtsServiceStub(channel, callOptions);
					}
				}, channel, callOptions);
	}


	/**
	 * Creates a method descriptor for the given rts type.
	 */
	@RpcMethod(fullMethodName = SERVICE_NAME + ".rtsType" + '/' + "rtsTunnel", requestType = RtsCmd.class, responseType = RtsCmd.class, methodType = MethodDescriptor.MethodType.BIDI_STREAMING)
	public static MethodDescriptor<RtsCmd, RtsCmd> getRtsTunnelMethod(
			String rtsType) {

		// Each call returns a newly built descriptor; unlike the no-argument overload, none is
		// cached.
		synchronized (RtsServiceGrpc.class) {
			// For example, rtsType "live" gives service SERVICE_NAME + ".live" and full name
			// SERVICE_NAME + ".live/rtsTunnel". A null or empty type falls back to the plain
			// service name that the cached descriptor also uses.
			if (rtsType != null && !rtsType.isEmpty()) {
				return MethodDescriptor.<RtsCmd, RtsCmd> newBuilder()
						.setType(MethodDescriptor.MethodType.BIDI_STREAMING)
						.setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE_NAME + "." + rtsType,
								"rtsTunnel"))
						.setSampledToLocalTracing(true)
						.setRequestMarshaller(
								ProtoLiteUtils.marshaller(RtsCmd.class))
						.setResponseMarshaller(
								ProtoLiteUtils.marshaller(RtsCmd.class))
						.build();
			} else {
				// Same settings as the cached descriptor, but a new instance.
				return MethodDescriptor.<RtsCmd, RtsCmd> newBuilder()
						.setType(MethodDescriptor.MethodType.BIDI_STREAMING)
						.setFullMethodName(MethodDescriptor.generateFullMethodName(SERVICE_NAME,
								"rtsTunnel"))
						.setSampledToLocalTracing(true)
						.setRequestMarshaller(
								ProtoLiteUtils.marshaller(RtsCmd.class))
						.setResponseMarshaller(
								ProtoLiteUtils.marshaller(RtsCmd.class))
						.build();
			}
		}


	}

	public static final class RtsServiceStub extends
			AbstractAsyncStub<RtsServiceStub> {
		/**
		 * Private: instances come only from the factories in newStub or from build.
		 */
		private RtsServiceStub(Channel channel, CallOptions callOptions) {
			super(channel, callOptions);
		}

		/**
		 * Called by the base stub whenever it derives a copy with a different channel or options,
		 * so the copy stays a RtsServiceStub.
		 */
		@Override
		public RtsServiceStub build(Channel channel,
				CallOptions callOptions) {
			return new RtsServiceStub(channel, callOptions);
		}

		/**
		 * <pre>
		 * rpc streaming interface.
		 * </pre>
		 */
		public StreamObserver<RtsCmd> rtsTunnel(String rtsType,
				StreamObserver<RtsCmd> responseObserver,
				Map<String, String> annotations) {


			// With null annotations the stub's own options are used unchanged. Otherwise the map
			// goes under GrpcUtil.BIF_ANNOTATION_KEY on a derived CallOptions, and the stub's own
			// options are left as they were.
			CallOptions newCallOptions = annotations != null ? getCallOptions()
					.withOption(GrpcUtil.BIF_ANNOTATION_KEY, annotations)
					: getCallOptions();

			// Opens the bidirectional call. The returned observer sends RtsCmd requests, and
			// RtsCmd messages from the server arrive at responseObserver.
			return ClientCalls.asyncBidiStreamingCall(
					getChannel().newCall(getRtsTunnelMethod(rtsType),
							newCallOptions), responseObserver);
		}
	}


}
