/*
 * Starts the full Spring context with a mock servlet layer, checks which PMML class the
 * application's evaluator holds, then posts an empty request to the prediction endpoint.
 */
package com.company.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import org.jpmml.evaluator.HasPMML;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
public class MyApplicationTest {

	@Autowired
	private MyApplication application;

	@Autowired
	private MockMvc mockMvc;

	@Test
	public void predictsWithTheTranspiledModel() throws Exception {
		// Throws ClassCastException unless the evaluator implements HasPMML.
		assertEquals("com.company.model.Application", ((HasPMML) application.evaluator).getPMML().getClass().getName());

		// Sends no body or parameters and matches the exact response text.
		mockMvc.perform(post("/predict")).andExpect(content().string("{Adjusted=1}"));
	}

}
