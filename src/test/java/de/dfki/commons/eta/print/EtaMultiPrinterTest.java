package de.dfki.commons.eta.print;

import de.dfki.commons.eta.Eta;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class EtaMultiPrinterTest {

    @Test
    public void multiPrinterPassesProgressToEveryPrinter() {
        List<Double> progress = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        EtaMultiPrinter printer = new EtaMultiPrinter(ProgressEtaPrinter.to(progress::add), new EtaPrinter(lines::add));
        Eta eta = Eta.newInstance(4).setFormat("{i}/{n}").printEveryXSamples(2, printer);
        for (int i = 0; i < 4; i++)
            eta.sample();
        Assert.assertEquals(List.of(0.5, 1.0), progress);
        Assert.assertEquals(List.of("2/4", "4/4"), lines);

        EtaMultiPrinter none = new EtaMultiPrinter((EtaPrinter[]) null);
        none.getPrinters().add(new EtaPrinter(lines::add));
        none.print(eta);
        Assert.assertEquals("4/4", lines.get(2));
    }
}
