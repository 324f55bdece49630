// Stand-in for the launcher's mixin service bootstrap: names the stand-in's mixin service.
package stubhost.launch;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class MixinHostBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "stubhost";
    }

    @Override
    public String getServiceClassName() {
        return MixinHost.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
